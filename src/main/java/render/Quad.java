package render;

/** The texture coordinates a BaseSprite keeps per slot. */
public class Quad extends UvRegion {
}
