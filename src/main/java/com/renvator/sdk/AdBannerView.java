package com.renvator.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The view holding the Renvator banner advert
 */
class AdBannerView extends RelativeLayout {
	// Layout constants
	private static final int GRADIENT_ALPHA = 140;
	private static final double SHINE_RATIO = 0.55;
	private static final int WHITE = 0xFFFFFFFF;
	private static final float TEXT_SIZE = 13;
	private static final float BRANDING_TEXT_SIZE = 9.5f;
	
	private static final int OPAQUE_WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;
	private static final int NORMAL_COLOR = 0xFF141414;
	
	private static final int RENVATOR_ICON_ID = 1;
	private static final int RENVATOR_TEXT_ID = 2;
	private static final int RENVATOR_BRANDING_ID = 3;
	
	// Typefaces used for the advert texts
	private static final Typeface BOLD_TYPEFACE = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
	private static final Typeface REGULAR_TYPEFACE = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
	
	// Color of the focus border and of the pressed background
	public static int FOCUS_COLOR = 0xFFFFB400;
	
	// Layout variables that are dependent on the advert size
	private Drawable normalBackground;
	private Drawable focusedBackground;
	private Drawable pressedBackground;
	private Drawable savedBackground;
	
	// The advert
	private Advert advert;
    
	// Ad has text
	private Bitmap appIcon;
	private int padding;
	
	// Animated push controls
    private RelativeLayout iconPanel;
    private ProgressBar progressBar;
    
    // IMG
    private ImageView adImageView;
    public int imageHeight = -1;
    /** A click is being handled; set until the advert URL has been opened */
    private boolean clickInProgress;
    /** Text div */
    private TextView adTextView;
    /** Branding div */
    private TextView brandingView;

	/**
	 * Creates the Renvator advert view
	 * @param ad the advert that is displayed in the banner
	 */
	public AdBannerView(Advert ad, Context context) {
		super(context);
        initViews(ad, context, 0);
	}
	
	/**
	 * Sets up required advert components
	 * @param ad advert to show
	 */
	private void initViews(Advert ad, Context context, int defStyle) {
		// Store variables to be shown after actual size is known
		this.advert = ad;
		this.normalBackground = null;
		this.pressedBackground = null;
		this.focusedBackground = null;
		this.progressBar = null;
		this.clickInProgress = false;
		
		if (ad != null) {
			super.setFocusable(true);
			super.setClickable(true);
			
			if (ad.getAdFormat().equalsIgnoreCase(Advert.TXT_AD)) {
				this.appIcon = ad.getAppIcon();
    			this.adImageView = null;
				
				// LayoutParams for image
				int appIconWidth = 0;
				int appIconHeight = 0;
				if (appIcon != null) {
					appIconWidth = AdInfo.convertToDevicePixels(34);
					appIconHeight = AdInfo.convertToDevicePixels(34);
					
					// The icon is centred vertically in a 50 dp band. For example, at density 1.0
					// the padding is (50 - 34) / 2 = 8 px, and the same padding is used as the
					// margin for the text and branding.
					int drawablePadding = (AdInfo.convertToDevicePixels(50) - appIconHeight) / 2;
					this.padding = drawablePadding;
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(appIconWidth, appIconHeight);
					layoutParams.setMargins(drawablePadding, drawablePadding, 0, drawablePadding);
			        
					RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(appIconWidth, appIconHeight);
					iconLayoutParams.addRule(ALIGN_PARENT_TOP);
					iconLayoutParams.addRule(ALIGN_PARENT_LEFT);
					iconLayoutParams.setMargins(drawablePadding, drawablePadding, 0, 0);
					
					RelativeLayout.LayoutParams iconPanelIconParams = new RelativeLayout.LayoutParams(appIconWidth, appIconHeight);
					iconPanelIconParams.addRule(ALIGN_PARENT_TOP);
					iconPanelIconParams.addRule(ALIGN_PARENT_LEFT);
					
					RelativeLayout.LayoutParams iconPanelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					iconPanelLayoutParams.setMargins(drawablePadding, drawablePadding, 0, 0);
					
			        progressBar = new ProgressBar(context);
					progressBar.setIndeterminate(true);
					progressBar.setId(RENVATOR_ICON_ID);
			        progressBar.setLayoutParams(layoutParams);
			        progressBar.setVisibility(View.INVISIBLE);
			        addView(progressBar, iconLayoutParams);
			        
					iconPanel = new RelativeLayout(context);
					// The progress bar and the icon panel share RENVATOR_ICON_ID and sit in the same
					// spot. The text and branding are placed RIGHT_OF that id, so either view
					// lines them up correctly.
					iconPanel.setId(RENVATOR_ICON_ID);
					LayoutParams iconPanelParams = new RelativeLayout.LayoutParams(appIconWidth, appIconHeight);
					iconPanel.setLayoutParams(iconPanelParams);
					
                	adImageView = new ImageView(context);
                	adImageView.setImageBitmap(appIcon);
                	adImageView.setLayoutParams(layoutParams);
                	iconPanel.addView(adImageView, iconPanelIconParams);
	                addView(iconPanel, iconPanelLayoutParams);
				}

				// Text for the advert
				adTextView = new TextView(context);
				adTextView.setText(ad.getAdText());
				adTextView.setTypeface(BOLD_TYPEFACE);
				adTextView.setTextColor(WHITE);
				adTextView.setTextSize(TEXT_SIZE);
				adTextView.setId(RENVATOR_TEXT_ID);
				// Adverts of any other type keep the TextView's default line count.
				if (ad.getAdType().equals(Advert.RENVATOR_AD))
					adTextView.setMaxLines(1);
				else if (ad.getAdType().equals(Advert.THIRD_PARTY_AD))
					adTextView.setMaxLines(2);
				
				adTextView.setHorizontallyScrolling(true);
				adTextView.setHorizontalFadingEdgeEnabled(true);
				RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				if (appIcon != null)
					textLayoutParams.addRule(RIGHT_OF, RENVATOR_ICON_ID);
				textLayoutParams.setMargins(padding, padding, padding, padding);
				textLayoutParams.addRule(ALIGN_PARENT_RIGHT);
				textLayoutParams.addRule(ALIGN_PARENT_TOP);
				adTextView.setLayoutParams(textLayoutParams);
				addView(adTextView);
				
				// Branding for the advert
				if (ad.getAdType().equals(Advert.RENVATOR_AD)) {
					brandingView = new TextView(context);
					brandingView.setText(Html.fromHtml("Ads by <b>Renvator</b>"));
					brandingView.setTypeface(REGULAR_TYPEFACE);
					brandingView.setTextColor(WHITE);
					brandingView.setTextSize(BRANDING_TEXT_SIZE);
					brandingView.setId(RENVATOR_BRANDING_ID);
					RelativeLayout.LayoutParams brandingLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					if (appIcon != null)
						brandingLayoutParams.addRule(RIGHT_OF, RENVATOR_ICON_ID);
					brandingLayoutParams.setMargins(padding, padding, padding, padding + 1);
					brandingLayoutParams.addRule(ALIGN_PARENT_RIGHT);
					brandingLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
					brandingView.setLayoutParams(brandingLayoutParams);
					addView(brandingView);
				}
			} else if(ad.getAdFormat().equalsIgnoreCase(Advert.IMG_AD)) {
				adImageView = new ImageView(context);

				adImageView.setImageBitmap(ad.getAdImg());
				// The bitmap's own pixel size is scaled as dp, so the image view's size depends on
				// screen density and not on the source pixels alone.
				imageHeight = AdInfo.convertToDevicePixels(ad.getAdImg().getHeight());
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AdInfo.convertToDevicePixels(ad.getAdImg().getWidth()), AdInfo.convertToDevicePixels(ad.getAdImg().getHeight()));
				layoutParams.setMargins(0, 0, 0, 0);
				adImageView.setLayoutParams(layoutParams);
				addView(adImageView);

				//Activity indicator
				int appIconSize = AdInfo.convertToDevicePixels(34);
				// At this point the view has not been laid out yet, so getHeight() is 0 and the
				// padding comes out negative; this padding is not used by the image-ad layout.
				int drawablePadding = (AdInfo.convertToDevicePixels(adImageView.getHeight()) - appIconSize) / 2;
				this.padding = drawablePadding;
				
				progressBar = new ProgressBar(context);
				progressBar.setIndeterminate(true);
				
				// Center the activity indicator over the image
				RelativeLayout.LayoutParams aiLayoutParams = new RelativeLayout.LayoutParams(appIconSize, appIconSize);
				// These margins centre the 34 dp indicator over the scaled image, for example (300
				// - 34) / 2 = 133 px from the left for a 300 px wide image.
				aiLayoutParams.setMargins(AdInfo.convertToDevicePixels(ad.getAdImg().getWidth())/2 - appIconSize/2, AdInfo.convertToDevicePixels(ad.getAdImg().getHeight())/2 - appIconSize/2, 0, 0);
				progressBar.setLayoutParams(aiLayoutParams);
				progressBar.setVisibility(View.INVISIBLE);
				addView(progressBar);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Backgrounds are built only for text ads and only once the size is non-zero, because
		// Bitmap.createBitmap needs a positive width and height. Image ads keep null drawables, so
		// focus and press changes clear their background.
		if (w != 0 && h != 0 && advert.getAdFormat().equals(Advert.TXT_AD)) {
			Rect dimensions = new Rect(0, 0, w, h);
			
			normalBackground = createBackground(dimensions, GRADIENT_ALPHA, NORMAL_COLOR, false);
			pressedBackground = createBackground(dimensions, GRADIENT_ALPHA, FOCUS_COLOR, false);
			focusedBackground = createBackground(dimensions, GRADIENT_ALPHA, NORMAL_COLOR, true);
			
			setBackgroundDrawable(normalBackground);
		}
	}

	/**
	 * Creates the bitmap-drawable that will be used on this banner
	 * @param dimensions the size of the drawable
	 * @param focused is this a focused version of background
	 */
	private Drawable createBackground(Rect dimensions, int gradientAlpha, int baseColor, boolean focused) {
		// Create a transparent bitmap and a canvas to draw on it
		Bitmap bitmap = Bitmap.createBitmap(dimensions.width(), dimensions.height(), Bitmap.Config.ARGB_8888);
		Canvas drawCanvas = new Canvas(bitmap);
		
		Paint paint = new Paint();
		// The white fill comes first so that the partly transparent top of the gradient blends
		// over white and not over transparent pixels.
		paint.setColor(WHITE);
		paint.setAntiAlias(true);
		drawCanvas.drawRect(dimensions.left, dimensions.top, dimensions.right, dimensions.bottom, paint);
		
		Rect contentBounds = new Rect(dimensions.left, dimensions.top, dimensions.right, dimensions.bottom);
		
		// Draw the gradient shine
		drawGradient(drawCanvas, contentBounds, baseColor, gradientAlpha);
		
		if (focused) {
			// Draw the boundary to mark the item focused
			paint.setTypeface(BOLD_TYPEFACE);
			paint.setTextSize(TEXT_SIZE);
			paint.setColor(FOCUS_COLOR);
			paint.setStyle(Paint.Style.STROKE);
			// A stroke centred on the bitmap edge is half clipped, so about 2 px of the 4 px
			// border is visible.
			paint.setStrokeWidth(4.0f);
			paint.setPathEffect(new CornerPathEffect(3.0f));
			Path boundaryPath = new Path();
			boundaryPath.addRect(new RectF(dimensions), Path.Direction.CW);
			drawCanvas.drawPath(boundaryPath, paint);
		}
		
		return new BitmapDrawable(bitmap);
	}

	/**
	 * Draws a faint gradient shine to top of the element and pretty solid
	 * color in the middle to avoid text from shining through
	 */
	private static void drawGradient(Canvas canvas, Rect bounds, int baseColor, int shineAlpha) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		// Split in two parts: gradient shine on top of solid background
		int mainSplitHeight = (int) (bounds.height() * SHINE_RATIO);
		
		// Draw the gradient shine
		int transparentColor = Color.argb(shineAlpha, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
		int[] gradientColors = new int[] {
				transparentColor,
				baseColor
		};
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
		gradient.setBounds(bounds.left, bounds.top, bounds.right, bounds.top + mainSplitHeight);
		gradient.draw(canvas);
		
		// Draw remaining solid background
		Rect solidBgRect = new Rect(bounds.left, bounds.top + mainSplitHeight, bounds.right, bounds.bottom);
        Paint solidBgPaint = new Paint();
        solidBgPaint.setColor(baseColor);
        canvas.drawRect(solidBgRect, solidBgPaint);
	}

	/**
	 * Plays the entrance animation on the UI thread
	 */
	public void playEntranceAnimation() {
		this.post(new Thread() {
			public void run() {
				//Text ads
				if(advert.getAdFormat().equalsIgnoreCase(Advert.TXT_AD)) {
					int smoothness = 250;
					float pivotX = 0;
					float pivotY = 0;

					pivotX = AdInfo.convertToDevicePixels(34) / 2.0F; //Background width/2
					pivotY = AdInfo.convertToDevicePixels(34)/2.0f; //Background height/2

					// A starting scale of 0.001 is used in place of 0 so the icon grows out of its
					// centre, which is 17 dp into the 34 dp icon.
					ScaleAnimation scaleIcon = new ScaleAnimation(0.001f, 1.0f, 0.001f, 1.0f, pivotX, pivotY);
					scaleIcon.setDuration(smoothness);
					scaleIcon.setFillAfter(true);

					// A text advert without an app icon has no progress bar or icon panel
					if (iconPanel != null) {
						progressBar.setVisibility(View.INVISIBLE);
						iconPanel.startAnimation(scaleIcon);
					}
				}
				//Image ads
				else if(advert.getAdFormat().equals(Advert.IMG_AD)) {
					// animate the image
					AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
					alphaAnimation.setDuration(500);
					alphaAnimation.setFillAfter(true);
					alphaAnimation.startNow();
					alphaAnimation.setInterpolator(new AccelerateInterpolator());
					adImageView.startAnimation(alphaAnimation);

					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The press is shown on key down and the click fires on key up.
		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			setPressed(true);
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			onAdClicked();
		
		setPressed(false);
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// The click fires on UP only while the view is still pressed.
		if (e.getAction() == MotionEvent.ACTION_DOWN)
            setPressed(true);
		else if (e.getAction() == MotionEvent.ACTION_MOVE) {
		   float x = e.getX();
		   float y = e.getY();
		   // getX/getY are relative to this view, so they are compared with its own size
		   boolean isInside = !(x < 0 || x > getWidth() || y < 0 || y > getHeight());
		   
		   if (isInside)
		       setPressed(true);
		   else
		       setPressed(false);
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			 if (isPressed())
		    	 onAdClicked();
			 
             setPressed(false);
        } else if (e.getAction() == MotionEvent.ACTION_CANCEL)
            setPressed(false);
		
		return super.dispatchTouchEvent(e);
	}
	
	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			setPressed(true);
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A trackball click opens the advert only while this view holds focus.
			if (this.hasFocus())
				onAdClicked();
			
			setPressed(false);
		}
		
        return super.onTrackballEvent(event);
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		
		if (gainFocus)
			setBackgroundDrawable(focusedBackground);
		else
			setBackgroundDrawable(normalBackground);
	}
	
	@Override
	public void setPressed(boolean pressed) {
		// While a click is being handled the view is not pressed again
		if (pressed && clickInProgress)
			return;
		else if(isPressed() == pressed)
			return;
		
		Drawable backgroundDrawable = normalBackground;
		int textColor = OPAQUE_WHITE;
		
		if (pressed) {
			// The current background, normal or focused, is saved so that releasing restores
			// whatever focus state was showing before the press.
			savedBackground = getBackground();
			backgroundDrawable = pressedBackground;
			textColor = BLACK;
		} else
			backgroundDrawable = savedBackground;
		
		if (adTextView != null)
			adTextView.setTextColor(textColor);
		
		if (brandingView != null)
			brandingView.setTextColor(textColor);
		
		setBackgroundDrawable(backgroundDrawable);
		super.setPressed(pressed);
		
		invalidate();
	}
	
	/**
	 * Start handling a click over the Renvator advert
	 */
	private void onAdClicked() {
		// Returns early unless the view is still pressed, so a release that was dragged outside
		// the bounds, or a trackball release without a prior press, opens nothing.
		// setPressed(false) runs before the clickInProgress check so the pressed look is always
		// cleared, even when a second click is ignored.
		if (advert == null || !isPressed())
			return;
		
		setPressed(false);
		
		if (clickInProgress)
			return;

		// Set before any animation starts and cleared only in openAdUrl after startActivity
		// returns or fails; while it is true, setPressed(true) is refused, so repeated taps cannot
		// queue more URL openings.
		clickInProgress = true;
		
		//Text ads
		if(advert.getAdFormat().equalsIgnoreCase(Advert.TXT_AD)) {
			AnimationSet animationSet = new AnimationSet(true);

			int smoothness = 150;
			float pivotX = AdInfo.convertToDevicePixels(34) / 2.0F; //Background width/2
			float pivotY = AdInfo.convertToDevicePixels(34) / 2.0F; //Background height/2

			//Scale up the image
			ScaleAnimation scaleUpAnimation = new ScaleAnimation(1.0f, 1.15f, 1.0f, 1.15f, pivotX, pivotY);
			scaleUpAnimation.setDuration(smoothness);
			animationSet.addAnimation(scaleUpAnimation);

			//Scale down the image
			smoothness += 199;
			// This step starts at 150 ms, when the scale-up ends, and runs 349 ms down to 0.001;
			// fillAfter keeps the icon hidden until the entrance animation plays again.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.15f, 0.001f, 1.15f, 0.001f, pivotX, pivotY);
			scaleAnimation.setDuration(smoothness);
			scaleAnimation.setStartOffset(150);
			animationSet.addAnimation(scaleAnimation);
			animationSet.setFillAfter(true);

			if (iconPanel != null) {
				progressBar.setVisibility(View.VISIBLE);
				iconPanel.startAnimation(animationSet);
			}
		} else if(advert.getAdFormat().equals(Advert.IMG_AD)) {
			// Fade out image
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
			alphaAnimation.setDuration(500);
			alphaAnimation.setFillAfter(true);
			alphaAnimation.startNow();
			alphaAnimation.setInterpolator(new AccelerateInterpolator());
			adImageView.startAnimation(alphaAnimation);

			// Fade in progress bar ( with acceleration )
			AlphaAnimation progressAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			progressAlphaAnimation.setDuration(333);
			progressAlphaAnimation.startNow();
			progressAlphaAnimation.setInterpolator(new AccelerateInterpolator());
			progressBar.startAnimation(progressAlphaAnimation);

			// also, show the progress bar
			progressBar.setVisibility(View.VISIBLE);

		}
		
		// The 500 ms delay lets the click animation play first: for text ads 150 ms scale-up plus
		// 349 ms scale-down ends at 499 ms, and for image ads the fade-out lasts 500 ms.
		this.postDelayed(new Thread() {
			public void run() {
				openAdUrl(advert);
			}
		}, 500);
	}
	
	/** 
	 * Starts a new thread that opens the URL of the banner in a browser 
	 * @param ad The advert whose URL is opened in external browser
	 */
	private void openAdUrl(final Advert ad) {
		new Thread() {
			public void run() { 
				// The advert id is appended as a query string with "?", so an advert URL that
				// already has a query ends up with a second "?".
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getAdURL() + "?id=" + ad.getId()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								
				try {
					getContext().startActivity(intent);
				} catch(Exception e) {
					Log.e(AdInfo.LOG, "Problem when opening browser with advert URL", e);
				}
				
				// Cleared off the UI thread, then the entrance animation is posted back to the UI
				// thread, which brings the icon back from its 0.001 scale or the image back to
				// full alpha.
				clickInProgress = false;
				playEntranceAnimation();
			}
		}.start();
	}
}
