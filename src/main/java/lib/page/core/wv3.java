package lib.page.core;

/** The registry of image loaders, decoders and encoders (Glide's Registry). */
public class wv3 {
}
