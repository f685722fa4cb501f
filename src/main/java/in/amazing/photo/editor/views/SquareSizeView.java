/*
 * Hosts an editable photo in a zoomable ImageViewTouch layered over two background ImageViews, and
 * renders the arrangement into a square bitmap. The photo has up to three bitmaps: the base that
 * filters run on, the latest filter result, and a shadowed copy. Drawing prefers the shadow, then
 * the filter result, then the base. The background is a color or a blurred square crop of the
 * photo; a new one goes on the top layer and fades in, and when the fade ends the bottom layer
 * takes it. Bitmaps are recycled by hand and the fields often point at the same Bitmap, so every
 * recycle is guarded by identity and isRecycled checks.
 */
package in.amazing.photo.editor.views;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import in.amazing.photo.editor.R;
import in.amazing.photo.editor.utils.AsyncFilterProcess;
import in.amazing.photo.editor.utils.IBaseGPUFilterableView;
import in.amazing.photo.editor.utils.OnFilterFinishedListener;
import in.amazing.photo.editor.utils.OnPostFilteredListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class SquareSizeView extends RelativeLayout implements IBaseGPUFilterableView {
	private ImageViewTouch mImageViewTouch;
	/**
	 * Latest filter output; after setFilter or applyPic it can be the same object as nBasicBitmap.
	 */
	private Bitmap mFilterBitmap;
	/**
	 * Built by shadowFilter from the filter result or the base whenever shadowRadius is above
	 * zero.
	 */
	private Bitmap mFilterShadowBitmap;

	/**
	 * Base image that setFilter processes and that getSourceBitmap copies.
	 */
	private Bitmap nBasicBitmap;
	/**
	 * bg_bottom shows the settled background; bg_top receives each new background and fades in
	 * over it.
	 */
	private ImageView bg_bottom, bg_top;
	private  AlphaAnimation animation = new AlphaAnimation(0, 1);
	private Context mContext;
	private  Drawable backgroundDrawable;
	/**
	 * Last chosen color; it is also the start value of animatorColor.
	 */
	private  int backgroundColor = Color.WHITE;
	/**
	 * Passed to postRoundRadius after each image change and returned by getRoundCorner.
	 */
	private  float roundXRadius = 0;
	private  float roundYRadius = 0;
	/**
	 * Shadow margin in pixels; zero means no shadow bitmap is built.
	 */
	private int shadowRadius = 0;
	/**
	 * Set by applyPic and cleared by resetImageBitmap and setPictureImageBitmap.
	 */
	private boolean changed = false;

	public SquareSizeView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public SquareSizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();

	}

	public SquareSizeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();

	}

	public boolean isChanged(){
		return changed;
	}

	/**
	 * Returns a new bitmap with a filled rectangle carrying a blurred shadow and the image drawn
	 * inside it, inset by shadowMargin. The longer side is kept, and the other side is chosen so
	 * the output has the aspect of the image grown by shadowMargin on every side. The input is
	 * returned unchanged when it is null or recycled, or when the margin is zero or less. The
	 * input is never recycled here.
	 */
	public static Bitmap shadowFilter(Bitmap bitmap, int shadow, int shadowMargin) {
		if (bitmap != null && !bitmap.isRecycled()) {
			if (shadowMargin > 0) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				if(height > width){
				// Portrait case: w=100, h=200, margin 10 gives scale 220/120≈1.833 and showWidth
				// 109, so the output is 109x200 and the photo is squeezed into (10,10)-(99,190).
				float scale = ((float) (shadowMargin * 2 + height))
						/ (shadowMargin * 2 + width);
				int showWidth = (int) ((height / scale) + 0.5f);
				Bitmap shadowBitmap = Bitmap.createBitmap(showWidth, height,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(shadowBitmap);
				Paint paint = new Paint();
				paint.setColor(shadow);
				paint.setShadowLayer(shadowMargin, 0, 0, shadow);
				Rect rect = new Rect(shadowMargin, shadowMargin, showWidth
						- shadowMargin, height - shadowMargin);
				canvas.drawRect(new Rect(rect), paint);
				// Clear the shadow layer so it surrounds only the rectangle and not the photo
				// drawn over it.
				paint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
				canvas.drawBitmap(bitmap, null, rect, paint);
				bitmap = shadowBitmap;
				}else{
					float scale = ((float) (shadowMargin * 2 + height))
							/ (shadowMargin * 2 + width);
					// Landscape or square case: w=200, h=100, margin 10 gives scale 120/220≈0.545
					// and showHeight 109, so the output is 200x109.
					int showHeight = (int) ((width * scale) + 0.5f);
					Bitmap shadowBitmap = Bitmap.createBitmap(width, showHeight,
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(shadowBitmap);
					Paint paint = new Paint();
					paint.setColor(shadow);
					paint.setShadowLayer(shadowMargin, 0, 0, shadow);
					Rect rect = new Rect(shadowMargin, shadowMargin, width
							- shadowMargin, showHeight - shadowMargin);
					canvas.drawRect(new Rect(rect), paint);
					paint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
					canvas.drawBitmap(bitmap, null, rect, paint);
					bitmap = shadowBitmap;
				}

			}
		}
		return bitmap;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void animatorColor(int color){
		// ArgbEvaluator interpolates each color channel separately; plain int interpolation would
		// pass through unrelated colors.
		ObjectAnimator animation=ObjectAnimator.ofInt(bg_top, "backgroundColor",
				backgroundColor,color);
		animation.setDuration(200);
		animation.setEvaluator(new ArgbEvaluator());
		animation.start();
	}

	/**
	 * Every other method uses the three child views found here, so this has to run first, which
	 * each constructor does.
	 */
	private void initView() {
		LayoutInflater from = LayoutInflater.from(mContext);
		from.inflate(R.layout.layout_sizeview, this, true);
		bg_bottom = (ImageView) findViewById(R.id.img_bgTemp);
		bg_top = (ImageView) findViewById(R.id.img_bg);
		mImageViewTouch = (ImageViewTouch) findViewById(R.id.img_pic);
		mImageViewTouch
				.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		mImageViewTouch.setMaxZoom(3.0f);
		backgroundDrawable = new ColorDrawable(Color.WHITE);
		animation.setDuration(800);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// After the fade, bg_bottom takes the current background so the next fade starts from
			// it.
			@Override
			public void onAnimationEnd(Animation animation) {

				// 获取底部背景
				Drawable backgroud = bg_bottom.getBackground();
				// Detach the bottom background before any recycling so the view never draws a
				// freed bitmap.
				setBackgroudBottom(null);
				// recycle the old bottom bitmap unless it is still the current background
				if (backgroud instanceof BitmapDrawable) {
					Bitmap oldBitmap = ((BitmapDrawable) backgroud).getBitmap();
					if (backgroundDrawable instanceof BitmapDrawable) {
						if (oldBitmap != ((BitmapDrawable) backgroundDrawable).getBitmap()) {
							recycleDrawable(backgroud);
						}
					} else {
						recycleDrawable(backgroud);
					}
				}
				setBackgroudBottom(backgroundDrawable);


			}
		});
	}

	@SuppressWarnings("deprecation")
	private void setBackgroudBottom(Drawable d) {
		// Below API 16 only the deprecated setter exists; setBackground16 keeps the newer call in
		// its own @TargetApi method.
		if (Build.VERSION.SDK_INT < 16) {
			bg_bottom.setBackgroundDrawable(d);
		} else {
			setBackground16(bg_bottom, d);
		}
	}

	/**
	 * Frees any bitmap bg_top shows as its image, which setBackgroudTopBitmap puts there, before
	 * the new background is set.
	 */
	private void setBackgroudTop(Drawable d) {
		Drawable backgroudDrawable = bg_top.getDrawable();
		bg_top.setImageDrawable(null);
		recycleDrawable(backgroudDrawable);
		if (Build.VERSION.SDK_INT < 16) {
			bg_top.setBackgroundDrawable(d);
		} else {
			setBackground16(bg_top, d);
		}
	}

	/**
	 * Records d as the current background; a BitmapDrawable becomes the image over a white
	 * background, and any other drawable becomes the background itself.
	 */
	private void setBackgroudTopBitmap(Drawable d) {
		backgroundDrawable = d;
		if (d instanceof BitmapDrawable) {
			bg_top.setImageDrawable(d);
			bg_top.setBackgroundColor(Color.WHITE);
		} else {
			if (Build.VERSION.SDK_INT < 16) {
				bg_top.setBackgroundDrawable(d);
			} else {
				setBackground16(bg_top, d);
			}
		}
	}

	@TargetApi(16)
	private void setBackground16(ImageView view, Drawable d) {
		view.setBackground(d);
	}

	/**
	 * Re-shows the base with shadow=false, so mFilterBitmap ends up as the base; with no usable
	 * base the listener is still called so the caller's chain goes on.
	 */
	private void updateImagePic(final OnFilterFinishedListener listener) {
		if (nBasicBitmap != null&&!nBasicBitmap.isRecycled()) {
			setImageBitmapWithEveryThineKeep(nBasicBitmap,listener,false);
		} else {
			if (listener != null) {
				listener.postFinished();
			}
		}
	}

	/**
	 * Draws only the photo, not the background, onto a bitmap the size of this view, using the
	 * touch view's current matrix.
	 */
	private Bitmap createViewCanvas() {
		Bitmap result = Bitmap
				.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// The draw filter adds anti-aliasing and bitmap filtering to every draw on this canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		Matrix m = new Matrix();
		m.set(mImageViewTouch.getImageViewMatrix());
		if (mFilterShadowBitmap != null && !mFilterShadowBitmap.isRecycled()) {
			canvas.drawBitmap(mFilterShadowBitmap, m, null);
		} else if (nBasicBitmap != null && !nBasicBitmap.isRecycled()) {
			canvas.drawBitmap(nBasicBitmap, m, null);
		}
		return result;
	}


	public float getRoundCorner() {
		return roundXRadius;
	}

	public boolean getShadowed(){
		return shadowRadius>0?true:false;
	}

	/**
	 * Paints white, then the background stretched to the square, then the photo under the touch
	 * view's matrix scaled up to squareSize.
	 */
	public Bitmap getSquareBitmapResult(int squareSize) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap output = Bitmap.createBitmap(squareSize, squareSize,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawColor(Color.WHITE);
		if(backgroundDrawable!=null){
			// A new drawable from the constant state lets setBounds resize this copy without
			// resizing the drawable on screen.
			Drawable back = backgroundDrawable.getConstantState().newDrawable();
			back.setBounds(0, 0, squareSize, squareSize);
			back.draw(canvas);
		}

		if (mFilterShadowBitmap != null && !mFilterShadowBitmap.isRecycled()) {
			Matrix m = new Matrix();
			m.set(mImageViewTouch.getImageViewMatrix());
			int width = mImageViewTouch.getWidth();
			// The factor comes from the view width alone: a 540-pixel-wide view and squareSize
			// 1080 give s=2, so both axes double.
			float s = (float) squareSize / (float) width;
			m.postScale(s, s);
			canvas.drawBitmap(mFilterShadowBitmap, m, paint);
			m.postScale(1 / s, 1 / s);
		} else if (mFilterBitmap != null && !mFilterBitmap.isRecycled()) {
			Matrix m = new Matrix();
			m.set(mImageViewTouch.getImageViewMatrix());
			int width = mImageViewTouch.getWidth();
			float s = (float) squareSize / (float) width;
			m.postScale(s, s);
			canvas.drawBitmap(mFilterBitmap, m, paint);
			m.postScale(1 / s, 1 / s);
		} else if (nBasicBitmap != null && !nBasicBitmap.isRecycled()) {
			Matrix m = new Matrix();
			m.set(mImageViewTouch.getImageViewMatrix());
			int width = mImageViewTouch.getWidth();
			float s = (float) squareSize / (float) width;
			m.postScale(s, s);
			canvas.drawBitmap(nBasicBitmap, m, paint);
			m.postScale(1 / s, 1 / s);
		}
		return output;
	}

	public float getSizeScale() {
		return mImageViewTouch.getScale();
	}

	/**
	 * With canvas true the color fades in; otherwise both layers switch at once, and any earlier
	 * bitmap background is detached and recycled first.
	 */
	public void onColorChanged(int color,boolean canvas) {
		backgroundColor = color;
		if (canvas) {
			setSquareBackground(new ColorDrawable(color));
		} else {
			if (backgroundDrawable instanceof BitmapDrawable) {
				setBackgroudBottom(null);
				setBackgroudTop(null);
				recycleDrawable(backgroundDrawable);
			}
			backgroundDrawable = new ColorDrawable(color);
			setBackgroudBottom(backgroundDrawable);
			setBackgroudTop(backgroundDrawable);
		}
	}

	/**
	 * Leaves backgroundDrawable null, so getSquareBitmapResult paints only white until a new
	 * background is set.
	 */
	private void recycleBackgroud() {
		setBackgroudBottom(null);
		setBackgroudTop(null);
		recycleDrawable(backgroundDrawable);
		backgroundDrawable = null;
	}

	/**
	 * Only a BitmapDrawable holds a bitmap to free; color drawables are left as they are.
	 */
	private void recycleDrawable(Drawable d) {
		if (d instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Clears the touch view first so it never draws a freed bitmap. A field whose shared bitmap
	 * was already recycled through another field stays non-null, which is why readers also check
	 * isRecycled.
	 */
	private void recyclePic() {
		mImageViewTouch.setImageBitmap(null);
		if (nBasicBitmap != null && !nBasicBitmap.isRecycled()) {
			nBasicBitmap.recycle();
			nBasicBitmap = null;
		}
		if (mFilterShadowBitmap != null && !mFilterShadowBitmap.isRecycled()) {
			mFilterShadowBitmap.recycle();
			mFilterShadowBitmap = null;
		}
		if (mFilterBitmap != null && !mFilterBitmap.isRecycled()) {
			mFilterBitmap.recycle();
			mFilterBitmap = null;
		}
		if(backgroundBitmap!=null&&!backgroundBitmap.isRecycled()){
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}

	public void resetClear() {
		recyclePic();
		recycleBackgroud();
	}

	/**
	 * Shows the shadowed copy if there is a live one, otherwise the base.
	 */
	private void resetImage() {
		if (mFilterShadowBitmap != null && !mFilterShadowBitmap.isRecycled()) {
			mImageViewTouch.setImageBitmap(mFilterShadowBitmap);
		} else {
			mImageViewTouch.setImageBitmap(nBasicBitmap);
		}
	}

	/**
	 * Promotes the shadow or the filter result to base without recycling the old base.
	 */
	private void updatePic() {
		if (mFilterShadowBitmap != null && !mFilterShadowBitmap.isRecycled()) {
			nBasicBitmap = mFilterShadowBitmap;
		} else if (mFilterBitmap != null && !mFilterBitmap.isRecycled()) {
			nBasicBitmap = mFilterBitmap;
		}
	}

	private void reversal(float value) {
		mImageViewTouch.reversal(value);
	}

	@SuppressWarnings("deprecation")
	private void setBackgroundTopColor(int color) {
		if (Build.VERSION.SDK_INT < 11) {
			bg_top.setBackgroundColor(color);
		} else {
			animatorColor(color);
		}
	}

	private void setOrignial() {
		Bitmap temp = mImageViewTouch.getImageBitmap();
		mImageViewTouch.setImageBitmap(temp);
	}

	private void setRoundCorner(float x, float y) {

	}

	private void setScale(float scale) {
		if (mImageViewTouch != null) {

			mImageViewTouch.changeScale(scale);

		}

	}

	private void setSizeRotationEnable(boolean enable) {

	}

	private void setSizeScaleEnable(boolean enable) {

	}

	/**
	 * With everything true the base is kept; otherwise the shadow radius is dropped and bitmap
	 * replaces the base as well.
	 */
	@SuppressWarnings("unused")
	private void setImageBitmap(Bitmap bitmap, boolean everything) {
		if (everything) {
			setImageBitmapWithEveryThineKeep(bitmap, null, false);
		} else {
			shadowRadius = 0;
			setImageBitmapWithEveryThineKeep(bitmap, null, true);
		}

	}

	public void picFill() {
		mImageViewTouch.setFillMode();
	}

	public void picRotation(float value) {
		mImageViewTouch.postRotation(value);
	}

	public void picToCenter() {
		mImageViewTouch.setSquareMode();

	}

	/**
	 * Recycles each image bitmap that is not the argument, then keeps a mutable copy as the base,
	 * so the caller keeps ownership of bitmap.
	 */
	public void resetImageBitmap(Bitmap bitmap) {

		if (nBasicBitmap != null && !nBasicBitmap.isRecycled()
				&& bitmap != nBasicBitmap) {
			nBasicBitmap.recycle();
		}
		if (mFilterBitmap != null && !mFilterBitmap.isRecycled()
				&& bitmap != mFilterBitmap) {
			mFilterBitmap.recycle();
		}
		if (mFilterShadowBitmap != null && !mFilterShadowBitmap.isRecycled()
				&& bitmap != mFilterShadowBitmap) {
			mFilterShadowBitmap.recycle();
		}
		mFilterBitmap = null;
		nBasicBitmap = bitmap.copy(bitmap.getConfig(), true);
		mImageViewTouch.setImageBitmap(nBasicBitmap);
		changed = false;
	}

	/**
	 * Clears the shadow and re-shows the base, then resets the matrix and fades to white; this
	 * reset runs even when there is no base, because updateImagePic still calls its listener.
	 */
	public void resetToOriEffect(final OnFilterFinishedListener l) {
		shadowRadius = 0;
		updateImagePic(new OnFilterFinishedListener() {

			@Override
			public void postFinished() {
				mImageViewTouch.resetMatrix();
				ColorDrawable d = new ColorDrawable(Color.WHITE);
				setSquareBackground(d);
				if (l != null) {
					l.postFinished();
				}

			}
		});
	}

	public void setRotateDegree(float rotation) {
		if (mImageViewTouch != null) {
			mImageViewTouch.changeRotation(rotation);
		}
	}

	/**
	 * The factor is relative to the current zoom: at 1.5, zoom(2) asks for 3.0, the maximum set in
	 * initView.
	 */
	public void zoom(float scale) {
		float ss = mImageViewTouch.getScale();
		mImageViewTouch.zoomToWithoutCenter(ss * scale, 0);
	}

	/**
	 * Installs bitmap as the filter result; when shadow is true it replaces the base too,
	 * otherwise the base is kept for the next filter. A shadow copy is rebuilt if shadowRadius is
	 * above zero. A null or recycled bitmap leaves the touch view empty and the listener uncalled.
	 */
	public void setImageBitmapWithEveryThineKeep(Bitmap bitmap, final OnFilterFinishedListener l,final boolean shadow) {
		// Empty the touch view before anything it shows may be recycled below.
		mImageViewTouch.setImageBitmapWithStatKeep(null);
		// The old shadow copy is freed unless it is also the incoming bitmap or the base.
		if (mFilterShadowBitmap != null && !mFilterShadowBitmap.isRecycled()
				&& mFilterShadowBitmap!=bitmap && mFilterShadowBitmap!=nBasicBitmap) {
			mFilterShadowBitmap.recycle();
		}
		if(null!=bitmap&&!bitmap.isRecycled()){
			if (shadow) {
				if(mFilterBitmap!=null&&!mFilterBitmap.isRecycled()&&mFilterBitmap!=bitmap&&mFilterBitmap!=nBasicBitmap){
					mFilterBitmap.recycle();
				}
				if(nBasicBitmap!=null&&!nBasicBitmap.isRecycled()&&nBasicBitmap!=bitmap&&mFilterBitmap!=nBasicBitmap){
					nBasicBitmap.recycle();
				}
				nBasicBitmap = bitmap;
			}
				mFilterBitmap = bitmap;
			if (shadowRadius > 0) {
				if (mFilterBitmap != null && !mFilterBitmap.isRecycled()) {
					mImageViewTouch.setImageBitmapWithStatKeep(null);
					mFilterShadowBitmap = shadowFilter(mFilterBitmap,
							Color.BLACK, shadowRadius);
					mImageViewTouch.setImageBitmapWithStatKeep(mFilterShadowBitmap);
				} else if (nBasicBitmap != null && !nBasicBitmap.isRecycled() ) {
					mImageViewTouch.setImageBitmapWithStatKeep(null);
					mFilterShadowBitmap = shadowFilter(nBasicBitmap, Color.BLACK,
							shadowRadius);
					mImageViewTouch.setImageBitmapWithStatKeep(mFilterShadowBitmap);
				}
			} else {
				mImageViewTouch.setImageBitmapWithStatKeep(mFilterBitmap);
			}
			// The round radius is reapplied after each image swap.
			mImageViewTouch.postRoundRadius(roundXRadius, roundYRadius);
			if (l != null) {
				l.postFinished();
			}
		}
	}

	/**
	 * Takes ownership of bitmap: it is copied, cropped to a centered square of its shorter side
	 * for the blur source, then recycled unless that square is bitmap itself. Callers must not use
	 * it afterwards.
	 */
	public void setPictureImageBitmap(Bitmap bitmap) {
		if (null != bitmap && !bitmap.isRecycled()) {
			resetClear();
			// Copy first, because the argument is recycled at the end.
			nBasicBitmap = bitmap.copy(bitmap.getConfig(), true);
			int size =bitmap.getWidth() > bitmap.getHeight() ?  bitmap.getHeight() : bitmap.getWidth();
			backgroundBitmap = ThumbnailUtils.extractThumbnail(bitmap,size,size);
			mImageViewTouch.setImageBitmap(nBasicBitmap);
			bg_bottom.setBackgroundColor(backgroundColor);
			bg_top.setBackgroundColor(backgroundColor);
			changed = false;
			if (backgroundBitmap != bitmap) {
				bitmap.recycle();
			}
		}

	}

	/**
	 * Rebuilds the display from a copy of the filter result, or the base, with the new margin;
	 * zero leaves the plain filter result shown.
	 */
	public void setShadow(int shadow) {
		shadowRadius = shadow;
		setImageBitmapWithEveryThineKeep(getBitmap(),null,false);
	}

	/**
	 * Puts d on the top layer and starts the fade; the listener set in initView then moves it to
	 * the bottom layer.
	 */
	private void setSquareBackground(Drawable d) {
		backgroundDrawable = d;
		setBackgroudTop(backgroundDrawable);
		bg_top.startAnimation(animation);
	}

	/**
	 * Unblurred square crop kept so a change of blur radius blurs again from the original pixels.
	 */
	private Bitmap backgroundBitmap;
	/**
	 * The blur shown is computed from bitmap itself; the stored crop is used only by later radius
	 * changes.
	 */
	public void setBlurBackground(Bitmap bitmap) {
		if (backgroundBitmap != null&&!backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
		}
		int size =bitmap.getWidth() > bitmap.getHeight() ?  bitmap.getHeight() : bitmap.getWidth();
		backgroundBitmap = ThumbnailUtils.extractThumbnail(bitmap,size,size);
		setSquareBackground(blur(bitmap,blurValue));
	}

	/**
	 * Default radius; blur clamps it into 1..25 and stores it as a whole number.
	 */
	private float blurValue = 15f;
	/**
	 * Because blur truncates the stored value, 12.5 becomes 12, so asking for 12.5 again blurs
	 * again.
	 */
	public void setBlurValue(float value){
		if(value!=blurValue){
			blurValue = value;
			if(backgroundBitmap!=null&&!backgroundBitmap.isRecycled()){
				setSquareBackground(blur(backgroundBitmap, blurValue));
			}
		}
	}

	public void setBlur(){
		blurValue = 15f;
		if(backgroundBitmap!=null&&!backgroundBitmap.isRecycled()){
			setSquareBackground(blur(backgroundBitmap, blurValue));
		}
	}

	/**
	 * Detaches and frees any earlier bitmap background, then shows the new one without a fade.
	 */
	private void setSquareBackground(Bitmap bitmap) {
		if (backgroundDrawable != null &&  backgroundDrawable instanceof BitmapDrawable) {
			setBackgroudBottom(null);
			setBackgroudTop(null);
			recycleDrawable(backgroundDrawable);
			
		}
		BitmapDrawable back = new BitmapDrawable(getResources(), bitmap);
		back.setDither(true);
			setBackgroudTopBitmap(back);
	}


	@Override
	public void requestRender() {

	}

	/**
	 * The filter runs asynchronously on the base and its result comes back with shadow=false, so
	 * successive filters replace one another instead of stacking until applyPic commits one.
	 */
	@Override
	public void setFilter(final GPUImageFilter filter) {
		if (null != nBasicBitmap && !nBasicBitmap.isRecycled()) {
			AsyncFilterProcess.executeAsyncFilter(mContext, nBasicBitmap,
					filter, new OnPostFilteredListener() {

						@Override
						public void postFiltered(Bitmap result) {
							setImageBitmapWithEveryThineKeep(result,null,false);

						}
					});
		}
	}

	/**
	 * Set while a blur is running and cleared on every exit path.
	 */
	private boolean running = false;
	public float blurValue(){
		return blurValue;
	}
	/**
	 * Returns a new blurred bitmap of the same size and config, leaving b untouched. Null b gives
	 * null; after an OutOfMemoryError b is returned, and after any other exception the result is
	 * null unless the output bitmap was already created.
	 */
	public synchronized Bitmap blur(Bitmap b, float radius) {
		Bitmap bitmap = null;
		try {
			if (!running) {
				running = true;

				if (b == null) {
					running = false;
					return null;
				}

				// ScriptIntrinsicBlur accepts radii up to 25: 0 becomes 1 and 40 becomes 25.
				if (radius <= 0) {
					radius = 1;

				}else if(radius>25){
					radius = 25;
				}
				// Side effect: the clamped radius, truncated, becomes the current blur value.
				blurValue = (int)radius;

				// Instantiate a new Renderscript
				RenderScript rs = RenderScript.create(mContext);

				// Create the input Allocation from the bitmap we want to blur
				Allocation allIn = Allocation.createFromBitmap(rs, b);

				// Create an Intrinsic Blur Script using the Renderscript
				ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur
						.create(rs, allIn.getElement());

				// Set the radius of the blur
				blurScript.setRadius(radius);
				blurScript.setInput(allIn);

				// Let's create an empty bitmap with the same size of the bitmap
				// we want to blur
				bitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(),
						b.getConfig());
				Allocation allOut = Allocation.createFromBitmap(rs,
						bitmap);

				// Perform the Renderscript
				blurScript.forEach(allOut);

				// Copy the final bitmap created by the out Allocation to the
				// outBitmap
				allOut.copyTo(bitmap);

				// After finishing everything, we destroy the Renderscript.
				rs.destroy();
				running = false;

				return bitmap;
			}
			return b;
		} catch (OutOfMemoryError e) {
			running = false;
			return b;
		} catch (Exception e) {
			running = false;
			return bitmap;
		}

	}

	/**
	 * Commits the filter result as the new base, rebuilds the shadow from it and marks the view
	 * changed.
	 */
	public void applyPic() {
		mImageViewTouch.setImageBitmapWithStatKeep(null);
		// Keep the base when there is no filter result to replace it, or when it is the same bitmap
		// as the filter result, since that bitmap becomes the base below.
		if (nBasicBitmap != null && !nBasicBitmap.isRecycled() && mFilterBitmap!=nBasicBitmap
				&& mFilterBitmap!=null && !mFilterBitmap.isRecycled()) {
			nBasicBitmap.recycle();
		}
			if(mFilterBitmap!=null&&!mFilterBitmap.isRecycled()){
				nBasicBitmap = mFilterBitmap;
			}
		// The shadow is rebuilt from the committed base so it matches the image now shown.
		if (shadowRadius > 0) {
			if (nBasicBitmap != null && !nBasicBitmap.isRecycled()) {
				mImageViewTouch.setImageBitmapWithStatKeep(null);
				mFilterShadowBitmap = shadowFilter(nBasicBitmap, Color.BLACK,
						shadowRadius);
				mImageViewTouch.setImageBitmapWithStatKeep(mFilterShadowBitmap);
			}

		} else {
			mImageViewTouch.setImageBitmapWithStatKeep(null);
			mImageViewTouch.setImageBitmapWithStatKeep(nBasicBitmap);
		}
		changed = true;
		mImageViewTouch.postRoundRadius(roundXRadius, roundYRadius);
	}

	/**
	 * Returns a mutable copy the caller owns: of the filter result if live, otherwise of the base,
	 * or null if neither.
	 */
	private Bitmap getBitmap(){
		Bitmap temp = null;
		if(mFilterBitmap!=null&&!mFilterBitmap.isRecycled()){
			temp = mFilterBitmap.copy(mFilterBitmap.getConfig(), true);
		}else if(nBasicBitmap != null&&!nBasicBitmap.isRecycled()){
			temp = nBasicBitmap.copy(nBasicBitmap.getConfig(), true);
		}
		return temp;
	}

	/**
	 * Copy of the base only, ignoring any filter result or shadow; null when there is no live
	 * base.
	 */
	public Bitmap getSourceBitmap(){
		Bitmap temp = null;
		if(nBasicBitmap != null&&!nBasicBitmap.isRecycled()){
			temp = nBasicBitmap.copy(nBasicBitmap.getConfig(), true);
		}
		return temp;
	}
}
