package lib.page.core;

/** Makes the targets that show loaded images in ImageViews (Glide's ImageViewTargetFactory). */
public class j52 implements h62.a_2 {
}
