package android.support.v8.renderscript;

/**
 * Stand-in for the support RenderScript element type: a small working replacement written from
 * this project's callers. Every allocation holds ARGB pixels, so it carries no data.
 */
public class Element {
}
