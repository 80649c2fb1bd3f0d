package lib.page.core;

/** Turns a model into data to decode (Glide's ModelLoader). */
public interface r53<Model, Data> {
}
