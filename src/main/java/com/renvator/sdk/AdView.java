package com.renvator.sdk;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

/**
 * Basic view component to be added within your XML layout files.
 * <br><br>
 * Once placed within your XML layout file you need only instantiate the
 * <code>AdView</code> object and then call <code>AdView.getAdvert()</code> to have
 * a new advert fetched and presented to your users.
 * <br><br>
 * If serving a series of adverts you need only call <code>AdView.getAdvert()</code>
 * after each advert has been fetched and displayed.
 * <br><br>
 * <b>Error logging:</b> Specific occurrences of <code>AdView</code> and
 * <code>AdRequester</code> exceptions are written to the device log under the
 * <code>Renvator SDK</code> tag.
 * <br><br><br>
 * 
 * You can easily provide custom parameters to the <code>AdBannerView</code> within
 * your XML layout file. Simply add them within the <code>AdView</code> tags.
 * Current parameters include:
 * <ul>
 * <li><code>adHintColor</code> - hint colour passed to the advert banner.</li>
 * </ul>
 * 
 * <br><br><b>Example:</b>
 * 
 * <br><br>
 * 
 * When adding custom parameters you must add the <code>xmlns:renvator</code>
 * namespace to your XMl layout file with the following line:
 * <br><br>
 * <code>xmlns:renvator="http://schemas.android.com/apk/res/*your.package.name*"</code>
 * <br><br>
 * Remember to change <code>*your.package.name</code> to the package name of
 * your application.
 * <br><br>
 * You should also add your <code>RENVATOR_DEVELOPER_ID</code> to your
 * <code>AndroidManifest.xml</code> file under the <code>application</code>
 * tags by adding the following line: <code>&lt;meta-data
 * android:name="RENVATOR_DEVELOPER_ID" android:value="*adID*" /&gt;</code>
 * <br><br>
 * Then add the ad banner view as follows:<br><br>
 * <code>&lt;com.renvator.sdk.AdView android:id="@+id/aduraID"<br>
 * android:layout_width="wrap_content"<br>
 * android:layout_height="wrap_content"<br>
 * /&gt;</code>
 * 
 * @version <code>AdView</code> v1.2
 * 
 */
public class AdView extends RelativeLayout {
	
	/**
	 * <code>RenvatorAdListener</code> interface used for associating events with
	 * an <code>AdView</code>.
	 */
    public interface RenvatorAdListener {
    	
    	/**
    	 * {@link RenvatorAdListener#onFetchedAd(AdView)} is called by the
    	 * <code>AdView</code> after <code>AdView.getAdvert()</code> if
    	 * and only if an advert was successfully retrieved from the Renvator ad
    	 * server.
    	 * <br><br>
    	 * It runs on the UI thread once <code>AdView</code> has placed the resulting
    	 * advert into a <code>AdBannerView</code>.
    	 * <br><br>
    	 * Further implementation of the <code>AdView</code> following
    	 * {@link RenvatorAdListener#onFetchedAd(AdView)} is optional, however, the <code>AdView</code>
    	 * contains no intelligence to dictate any further action.
    	 */
        void onFetchedAd(final AdView self);
        
        /**
         * {@link RenvatorAdListener#onFailedToFetchAd(AdView)} is called by the
         * <code>AdView</code> during <code>AdView.getAdvert()</code> if
         * no advert could be retrieved from the Renvator ad server.
         * <br><br>
         * Further implementation of the <code>AdView</code> following
         * {@link RenvatorAdListener#onFailedToFetchAd(AdView)} is optional, however, the
         * <code>AdView</code> contains no intelligence to dictate any further
         * action.
         */
        void onFailedToFetchAd(final AdView self);
    }

    /**
     * This flag is static, so only one fetch can run at a time across all AdView instances in the
     * process.
     */
    private static boolean fetchInProgress = false;
    
    /**
     * Required to allow new threads to call back to the UI thread.
     */
    private static Handler mainHandler;
    
    private Context context;
    
    private RenvatorAdListener listener;
    
    private AdRequester adRequester;
    
    /**
     * The currently visible AdContainer view.
     */
    private AdBannerView currentAdContainer;
    
    /**
     * This device's screen density.
     */
    public static float displayDensity;
    
    /**
     * This field is static, and every new AdView overwrites it.
     */
    public static int[] displayDimensions;
    
    // Entry constructors
    public AdView(final Context context) {
        this(context, null, 0);
    }
    public AdView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public AdView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        
        this.context = context;
        
        // AdInfo keeps only the first density it is given, so later AdView instances do not change
        // it.
        AdInfo.setDisplayDensity(getContext().getResources().getDisplayMetrics().density);
        
        displayDimensions = AdInfo.getDisplayDimensions(context);
        
        setFocusable(true);
        setClickable(true);
        
        // This call fills the user-agent cache on the UI thread. The background fetch then reads
        // the cached value instead of creating a WebView on its own thread.
        AdInfo.getUserAgent(context);

        readAttributes(attrs);
    }
    
    // Get attributes from the ad view XML and use them over defaults
    private void readAttributes(final AttributeSet attrs) {
        if (attrs != null) {
            String namespace = "http://schemas.android.com/apk/res/" + context.getPackageName();
            // FOCUS_COLOR is a static field, so the value applies to every banner created
            // afterwards. When the attribute is absent, the current value is kept.
            AdBannerView.FOCUS_COLOR = attrs.getAttributeUnsignedIntValue(namespace, "adHintColor",
                    AdBannerView.FOCUS_COLOR);
        }
    }
    
    /**
     * Requests a new advert from the Renvator server on a background thread.
     * <br><br>
     * Once the new advert has been fetched it will be shown on the UI thread
     * in place of the old view, and {@link RenvatorAdListener#onFetchedAd(AdView)}
     * will be invoked if a listener was provided.
     * <br><br>
     * If an advert is already being requested or the view is not visible,
     * the request is aborted and {@link RenvatorAdListener#onFailedToFetchAd(AdView)}
     * is invoked.
     * <br><br>
     * Please see the <code>AdView</code> class documentation for further
     * details.
     */
    public void getAdvert() {
    	// Skip fetching an advert if an advert is already being fetched
    	// or if the view is not visible. 
    	if (fetchInProgress || getVisibility()!=View.VISIBLE) {
    		// On this path the failure callback runs synchronously on the caller's thread.
    		if (listener!=null) {
                try {
                    listener.onFailedToFetchAd(AdView.this);
                } catch (Exception e) {
                    Log.e(AdInfo.LOG,"An exception occurred during RenvatorAdListener.onFailedToFetchAd");
                }
            }
    		
    		Log.w(AdInfo.LOG, "getAdvert() aborted. This could be because a new advert is currently being "
    		+"requested or the AdView is not visible");
	    	return;
    	}
    	
    	// The flag is set before the worker starts. Every exit path of the worker clears it. On
    	// success it is cleared on the UI thread once the new view has been added.
    	fetchInProgress = true;
    	
    	adRequester = new AdRequester(context);
    	
    	// Handler() binds to the looper of the calling thread, so the first getAdvert() call must
    	// happen on the UI thread for posted work to reach it.
    	if (mainHandler == null) {
            mainHandler = new Handler();
        }

        new Thread() {
            public void run() {
                try {
                    
                	String packageName = AdInfo.getPackageName(context);
                	String devID = AdInfo.getDeveloperId(context);
                	
                	// This abort calls neither listener method.
                	if (packageName==null || devID==null) {
                		Log.e(AdInfo.LOG, "getAdvert() aborted as RENVATOR_DEVELOPER_ID has not been provided");
                		fetchInProgress = false;
                		return;
                	}
                	
                	final Advert advert = adRequester.getRenvatorAd(AdInfo.getUserAgent(context),
                			packageName, devID, displayDimensions);
                	
                    if (advert != null) {
                        // Here this refers to the anonymous Thread, not the AdView.
                        synchronized(this) {
                        	
                            final AdBannerView newAdContainer = new AdBannerView(advert, context);
                            newAdContainer.setVisibility(View.VISIBLE);
                            
                            // -1 means the banner has no image height, so a 50 dp default is used.
                            // For example, at density 1.5 this gives 75 px.
                            final int height = (newAdContainer.imageHeight==-1) ? AdInfo.convertToDevicePixels(50)
                    				: newAdContainer.imageHeight;
                            
                            RelativeLayout.LayoutParams params = new
                            	RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                            			height);
                            
                            newAdContainer.setLayoutParams(params);
                            
                            // View changes must happen on the UI thread, so they are posted
                            // through mainHandler.
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    try {
                                        if (currentAdContainer != null) {
                                            removeView(currentAdContainer);
                                        }
                                        addView(newAdContainer);
                                        fadeIn(newAdContainer);
                                        fetchInProgress = false;
                                        currentAdContainer = newAdContainer;
                                        if (listener!=null) {
                                            try {
                                                listener.onFetchedAd(AdView.this);

                                                // This logging runs after the listener, so an
                                                // exception thrown by onFetchedAd skips it.
                                                if (advert.getAdFormat().equals(Advert.TXT_AD)) {
                                            		Log.v(AdInfo.LOG, "Fetched an advert: " + advert.getAdText());
                                            	}
                                                else {
                                                	Log.v(AdInfo.LOG, "Fetched an advert: [Image Ad]");
                                                }
                                            } catch (Exception e) {
                                                Log.e(AdInfo.LOG,"An exception occurred during RenvatorAdListener.onFetchedAd");
                                            }
                                        }
                                    }
                                    catch (Exception e) {
                                        Log.e(AdInfo.LOG,"An exception occurred placing AdContainer into AdView");
                                    }
                                }
                            });
                        }
                    }
                    else {
                    	// On this path onFailedToFetchAd runs on the worker thread, not the UI
                    	// thread.
                    	if (listener!=null) {
                            try {
                            	Log.v(AdInfo.LOG, "Failed to fetch an advert");
                                listener.onFailedToFetchAd(AdView.this);
                            } catch (Exception e) {
                                Log.e(AdInfo.LOG,"An exception occurred during RenvatorAdListener.onFailedToFetchAd");
                            }
                        }
                    	// The flag is cleared only after the listener returns, so a getAdvert()
                    	// call made from inside onFailedToFetchAd is rejected.
                    	fetchInProgress = false;
                    }
                } catch (Exception e) {
                    Log.e(AdInfo.LOG, "An exception occurred whilst requesting a new advert");
                    fetchInProgress = false;
                }
            }
        }.start();
    }
    
    /**
     * Performs a fade in animation of this view once a new
     * <code>AdContainer</code> has been placed into it.
     * <br><br>
     * This is called from the main UI thread.
     */
    private void fadeIn(AdBannerView newAd) {
        // The animation runs on the whole AdView, not only on the new banner. setFillAfter keeps
        // the final alpha of 1 after the animation ends.
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(400);
        fadeIn.startNow();
        fadeIn.setFillAfter(true);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        startAnimation(fadeIn);
    }
     
    /**
     * Registers a callback to be invoked when new advert has been fetched
     * from Renvator or a request failed.
     *
     * @param l The {@link RenvatorAdListener} that will call back when an advert
     * is fetched.
     */
    public void setListener(RenvatorAdListener l) {
    	// This locks the AdView. The lock in getAdvert is on the Thread object.
    	synchronized(this) {
    		listener = l;
    	}
    }
    
}
