package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * Stand-in for the support RenderScript blur: a small working replacement written from this
 * project's callers. Three separable box blurs over the pixel arrays, on the CPU, approximate a
 * gaussian blur with sigma radius / 2.
 */
public class ScriptIntrinsicBlur {
    private float mRadius;
    private Allocation mInput;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    public void setInput(Allocation input) {
        mInput = input;
    }

    /** Writes the blurred input into out, which must have the input's size. */
    public void forEach(Allocation out) {
        Bitmap src = mInput.mBitmap;
        int w = src.getWidth(), h = src.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(1, Math.round(mRadius / 2));
        for (int pass = 0; pass < 3; pass++) {
            boxLines(pixels, temp, w, h, 1, w, r);
            boxLines(temp, pixels, h, w, w, 1, r);
        }
        out.mBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Box-blurs (window 2r+1, edges clamped) lines of len pixels spaced step apart, the lines
     * starting lineStep apart, with running sums per channel.
     */
    private static void boxLines(int[] in, int[] out, int len, int lines, int step, int lineStep,
            int r) {
        int n = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int j = -r - 1; j < r; j++) {
                int c = in[start + Math.min(len - 1, Math.max(0, j)) * step];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                int add = in[start + Math.min(len - 1, i + r) * step];
                int sub = in[start + Math.max(0, i - r - 1) * step];
                a += (add >>> 24) - (sub >>> 24);
                red += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
                out[start + i * step] = (a + r) / n << 24 | (red + r) / n << 16
                        | (g + r) / n << 8 | (b + r) / n;
            }
        }
    }
}
