/*
 * Hosts a full-screen WebView that loads a configured site behind a splash overlay and adds a
 * native back button, a hidden ad banner web view, deep-link and push handling, and an update
 * check. onCreate reads the support config, wires the views, runs firstRun and then passes the
 * launch intent through onNewIntent, which may rewrite serverUrl with a deep-link path. onResume
 * calls loadWebContainerWithUrl, which posts webContentLoader at once or, on first run, after
 * Adjust attribution arrives or a 5000 ms timeout. The WebViewClient sets webappLoaded, which the
 * polling splash checker, the deferred JavaScript queue and the loaders all read. onStart fetches
 * the back-button settings into urlList, which showCustomizeBackButton and backButtonActions
 * consult.
 */
package com.lorsator.container;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adjust.sdk.AdjustAttribution;
import com.dreamit.engine.MyActionBarActivity;
import com.dreamit.engine.dialog.AbstractDialog;
import com.dreamit.engine.network.IActivity;
import com.dreamit.engine.network.JSonConnection;
import com.dreamit.engine.network.NetworkException;
import com.dreamit.engine.network.NetworkTask;
import com.dreamit.engine.util.LogLotto;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.pribelix.android.sdk.OlAndroidLibrary;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ContainerActivity extends MyActionBarActivity implements IActivity {
	/**
	 * Upper bound, in milliseconds, that the first run waits for Adjust attribution before loading
	 * the site without it.
	 */
	public static final int MAX_DELAY_MILLIS_WAITING_ADJUST_PARAMETERS = 5000;
	/**
	 * Query key that webContentLoader always appends first, right after the "?" or "&" separator,
	 * followed by trck9_value.
	 */
	public static final String TRCK9_PARAMETER = "trck9=";

	/**
	 * Delay between splash checks: webContentLoadChecker reposts itself every 200 ms until the
	 * page has finished or an error is flagged.
	 */
	private static int WEB_CONTENT_LOAD_CHECK_INTERVAL = 200;
    private static int SPLASH_HIDE_DELAY = 1000;

	/**
	 * The static fields below live for the whole process, so they outlast recreation of this
	 * activity and feed every URL that webContentLoader builds.
	 */
	private static String trck9_value = "lottolandroid";
    /**
     * Appended as "&mc=" only when non-empty; firstRun may copy mcForFirstRun into it.
     */
    private static String mc = "";
	private static String mcForFirstRun = "";
    /**
     * Appended as "&tickets=" only when non-null and non-empty; firstRun may copy
     * ticketsForFirstRun into it.
     */
    private static String shoppingCartWithTickets = null;
	private static String ticketsForFirstRun = "";
	/**
	 * Static, so the attribution listener starts a load at most once per process, even if
	 * attribution changes again later.
	 */
	private static boolean firstLoad = true;
	/**
	 * Extra request headers sent with every main-page load and with retryLoadAsync; nothing in
	 * this class adds entries.
	 */
	private static Map<String, String> additionalHeaders = new HashMap<String, String>();
	/**
	 * Reference width in pixels for the banner content; getAdBannerScale divides the display width
	 * by it.
	 */
	private final int AD_BANNER_WIDTH = 640;
	private final String AD_BANNER_URL = "https://www.lorsator.com/api/affiliates/ads/5e966e26";
	private final String AD_BANNER_TARGET = "https://www.lorsator.com/9e_jpalert";

	/**
	 * Added to the URL only on the first load after installation, because webContentLoader clears
	 * isFirstRun after using it.
	 */
	private final String FIRST_LOAD_URL_PARAMETER = "new=true";

	private JSonConnection mConnection;
	
	private WebView webView;
	private WebView webViewAdBanner;
	private ContainerSupportConfig mContainerSupportConfig;
    private LorsatorWebChromeClient llWebChromeClient;
	private LogLotto mLog;
	private Button backButton;
	private String serverUrl;
	private String whiteListUrl;
	private String domainHostNotShownBackButton;
	private UrlList urlList;
	private Button adButton;
	/**
	 * Set by onPageFinished or by a splash-removing tracking URL; hides the splash, lets deep-link
	 * scripts run at once and stops later loads.
	 */
	private boolean webappLoaded = false;
	/**
	 * Set by onReceivedError; stops the splash polling until retryLoadAsync or onStart clears it.
	 */
	private boolean errorOccuredDuringLoad = false;
	private boolean isFirstRun = false;
	private ProgressBar progressLoadScreen;
	/**
	 * Scripts waiting for the page; onPageFinished runs each one once and then empties the list.
	 */
	private List<String> javascriptInjections = new LinkedList<String>();
	private ImageView splashBackgroundImageView;
	/**
	 * Marks that the attribution listener has already started the load, so the first-run timeout
	 * does not start a second one.
	 */
	private boolean webappLoadedWithAdjustParameters = false;
	private ImageView lorsatorBrandLogo;
	private JSONObject backButtonJsonResponse = null;
    private LorsatorEventsHandler ltlEventHandler = null;
	/**
	 * Time of the last onStop; 0 means the activity has never been stopped, which disables the
	 * automatic refresh on resume.
	 */
	private long tOnBackground = 0;
    /**
     * Set when a deep link rewrote serverUrl, forcing a load on the next resume even if a page is
     * already shown; cleared after that load is posted.
     */
    private boolean isDeepLink = false;

	// Hides the splash screen once the web content is loaded, otherwise checks again later
    private Runnable webContentLoadChecker = new Runnable() {
        public void run() {
            // Hides all three splash views together, and only when the page finished without a
            // reported error.
            if(webappLoaded && !errorOccuredDuringLoad){
				progressLoadScreen.setVisibility(View.GONE);
	            lorsatorBrandLogo.setVisibility(View.GONE);
				splashBackgroundImageView.setVisibility(View.GONE);
            }
			// Repost only while still waiting; after an error the loop ends and the splash stays
			// up until retryLoadAsync restarts it.
			if(!webappLoaded && !errorOccuredDuringLoad){
            	scheduleWebViewShower();
            }
        }
    };
    
    /**
     * Builds the full page URL from serverUrl plus tracking values and loads it with the banner.
     * Example: a serverUrl with no query becomes serverUrl + "?trck9=" + trck9_value, then the
     * attribution string, then "&advertisingId=...".
     */
    private Runnable webContentLoader = new Runnable() {
        public void run() {
			String url = serverUrl;
			String querySeparator = "?";
			try {
				URL myUrl = new URL(url);
				// A URL that already carries a query string needs "&" instead of "?" before the
				// first added parameter.
				if(null != myUrl.getQuery()){
					querySeparator = "&";
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			url += querySeparator + TRCK9_PARAMETER + trck9_value;
			if(mc != null && !mc.isEmpty()){
					url += "&mc="+mc;
			}
            if(shoppingCartWithTickets != null && !shoppingCartWithTickets.isEmpty()) {
                url += "&tickets="+ shoppingCartWithTickets;
            }
			url += LorsatorAdjustTracking.getUrlAttributions();
            // When Adjust has reported a tracker name, it is passed to LorsatorIntercomTool as an
            // EVENT_UPDATE_INFO event before the page loads.
            if(!LorsatorAdjustTracking.getAdjustTrackerName().isEmpty()) {
                LorsatorEventsParameters intercomParams = new LorsatorEventsParameters();
                intercomParams.set(LorsatorIntercomTool.INTERCOM_ADJUST_TRACKER_NAME, LorsatorAdjustTracking.getAdjustTrackerName());
                new LorsatorIntercomTool(getContext()).consume(new LorsatorEvents(LorsatorEvents.EVENT_UPDATE_INFO), intercomParams);
            }
			// isFirstRun is cleared here, so later resumes take
			// loadWebContainerWithUrlWhenNoFirstRun and no later URL carries the first-run marker.
			if(isFirstRun) {
				url += "&"+FIRST_LOAD_URL_PARAMETER;
				isFirstRun = false;
			}
			url += "&advertisingId="+getContext().getAndroidID();
			// Both web views load on every run of this runnable; the banner always gets the same
			// fixed address.
			webView.loadUrl(url,additionalHeaders);
			webViewAdBanner.loadUrl(AD_BANNER_URL);
        }
    };
   
    /**
     * Shows a push message as a dialog whose text is the JSON "title" and whose OK button opens
     * "userdata.deeplink"; both keys are optional and default to empty. Example:
     * {"title":"Hi","userdata":{"deeplink":"x"}} shows "Hi", and OK calls handleDeeplinkUrl("x").
     * Malformed JSON is only logged and no dialog appears.
     */
    public void handlePushJSON(String pushJSON){
    	mLog.log("Received push message: "+pushJSON);
    	String pushMessageDeeplink = "";
    	String pushMessageText = "";
    	try {
			JSONObject jsonObject = new JSONObject(pushJSON);
			if(jsonObject.has("userdata")){
				JSONObject userDataJSON = jsonObject.getJSONObject("userdata");
				if(userDataJSON.has("deeplink")){
					pushMessageDeeplink = userDataJSON.getString("deeplink");
				}
			}
			if(jsonObject.has("title")){
				pushMessageText = jsonObject.getString("title");
			
			}
			// The anonymous OK listener needs an effectively final copy of the deeplink.
			final String finalPushMessageDeepLink = pushMessageDeeplink;
			new AlertDialog.Builder(this)
		    .setMessage(pushMessageText)
		    .setCancelable(true)
		    .setNegativeButton(getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		        }
		    })
		    .setPositiveButton(getString(R.string.ok).toUpperCase(), new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            // With no deeplink, OK only closes the dialog.
		            if (!finalPushMessageDeepLink.isEmpty())
		                handleDeeplinkUrl(finalPushMessageDeepLink);
		        }
		    }).show();
		} 
		catch (JSONException e) {
			mLog.log("Error handling push message with JSON: " + e.toString());
		}
    }

    /**
     * Clears both load flags before reloading the current URL so the restarted checker keeps
     * polling instead of stopping at the earlier error.
     */
    public void retryLoadAsync(){
        webappLoaded = false; 
        errorOccuredDuringLoad = false;
        webView.loadUrl(webView.getUrl(),additionalHeaders);
        scheduleWebViewShower();
    }
    
    @SuppressLint("UseValueOf")
	private int getAdBannerScale(){
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		return  (int)(display.getWidth() * 100.0 / AD_BANNER_WIDTH + 1);
    }
    
    
    /**
     * Looks up every view this class uses; an exception is only logged, so any handle not reached
     * before it stays null.
     */
    protected void retrieveUIHandles(){
    	try{
    		webView = (WebView) findViewById(R.id.webView);
    		splashBackgroundImageView = (ImageView) findViewById(R.id.splashBackgroundImageView);
    		webViewAdBanner = (WebView) findViewById(R.id.webViewAdBanner);
    		adButton = (Button) findViewById(R.id.adButton);
    		backButton = (Button) findViewById(R.id.backButton);
    		progressLoadScreen = (ProgressBar) findViewById(R.id.progressLoadScreen);
    		lorsatorBrandLogo = (ImageView)findViewById(R.id.lorsatorBrandIcon);
    	  }
        catch (Exception e) {
        	mLog.log("Error while retrieving UI handles: " + e.getMessage());
        }
    }
    
    /**
     * Decides whether the native back button is shown for a URL. Hosts containing
     * domainHostNotShownBackButton never show it; before the settings fetch fills urlList it is
     * always shown; with a whitelist, a URL containing any entry hides it. Example: whitelist
     * ["/home"] hides the button for any URL containing "/home". A malformed URL also hides it.
     */
    private boolean showCustomizeBackButton(String url){
    	
    	boolean showButton = false;
    	
    	//Check if url excluded by hostname
    	try {
			URL myUrl = new URL(url);
			if (!myUrl.getHost().contains(domainHostNotShownBackButton)) {
                if (urlList == null) {
                    return true;
                }
				if (urlList.getWhitelist() != null) {
					// Listed urls hide the button
					for (String urltemp : urlList.getWhitelist()) {
						if (url.contains(urltemp)) {
							return false;
						}
					}
					return true;
				} else {
					// The settings arrived but carry no whitelist, so every non-excluded host
					// shows the button.
					showButton = true;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
    	
    	return showButton;
    }
    
	protected void configureMainWebView() {
		final ContainerActivity activity = this;
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					@NonNull HttpAuthHandler handler, String host, String realm) {
				mLog.log("HTTP Auth requested");
				// Credentials are offered only to the host of serverUrl, compared without case;
				// any other host's challenge is cancelled.
				if (host != null && host.equalsIgnoreCase(Uri.parse(serverUrl).getHost())) {
					handler.proceed("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD");
				} else {
					handler.cancel();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mLog.log("[shouldOverrideUrlLoading]: " + url);
				return handleSpecialUrls(url);
			}

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Ssl errors are handled by the platform default, which cancels the load.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				mLog.log("[onPageStarted]: " + url);
				// Checked again here because shouldOverrideUrlLoading is not called for loads
				// started with loadUrl; a handled URL is stopped so the page does not navigate to
				// it.
				if (handleSpecialUrls(url)) {
					view.stopLoading();
				}
				// The slide animation runs only when visibility actually changes, so repeated page
				// starts do not replay it.
				if (showCustomizeBackButton(url)) {
					if (!backButton.isShown()) {
						mLog.log("SHOWING Customized Back Button: "+url);
						backButton.setVisibility(View.VISIBLE);
						Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_in_bottom);
						backButton.startAnimation(myAnim);
					}
				}
				else {
					if (backButton.isShown()) {
						mLog.log("HIDDEN Customized Back Button: "+url);
						backButton.setVisibility(View.GONE);
						Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_out_bottom);
						backButton.startAnimation(myAnim);
					}
				}
			}
			
			// Returns true when the URL was consumed natively. tel:, mailto: and any URL
			// containing "flca=true" go to an external app through ACTION_VIEW; URLs accepted by
			// LorsatorUrlParser go to ltlEventHandler; all others return false so the WebView
			// loads them.
			private boolean handleSpecialUrls(String url) {
				boolean handled = true;
				if (url.startsWith("tel:")) {
					mLog.log("Phone link recognized.");
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				}
				else if (url.startsWith("mailto:")) {
					mLog.log("Mail link recognized.");
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				}
				else if (url.contains("flca=true")) {
					mLog.log("Flca parameter recognized");
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				}
				else if(LorsatorUrlParser.isValid(url)) {
					mLog.log("URL: " +  url + " - tracking event captured from website");
					ltlEventHandler.setUrl(url);
					// While the page is still loading, a tracking URL that asks to remove the
					// splash only marks the page as loaded, and the checker hides the splash on
					// its next poll; in every other case the event is consumed.
					if (webappLoaded || !ltlEventHandler.isRemoveSplashScreen()) {
						ltlEventHandler.consume();
					}
					else {
						webappLoaded = true;
					}
				} else {
					handled = false;
				}
				return handled;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mLog.log("Finished loading web content: " + url);
				// This flag is what the splash checker, handleDeeplinkUrl and both loaders wait
				// on.
				webappLoaded = true;
                // Perform all scheduled JavaScript calls, each once.
                for (String injection : javascriptInjections) {
                    webView.loadUrl("javascript:" + injection);
                }
                javascriptInjections.clear();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Flagging the error ends the splash polling, so the splash remains behind the
				// failure dialog.
				errorOccuredDuringLoad = true;
				LoadFailedFragment loadFailedFragment = new LoadFailedFragment();
				loadFailedFragment.setContainerActivity(activity);
				try{
					loadFailedFragment.show(getSupportFragmentManager(), "LoadFailedDialogFragment");
				} catch(IllegalStateException exception) {
					// show() throws once the activity state is saved; committing with state loss
					// still gets the dialog on screen in that case.
					getSupportFragmentManager().beginTransaction().add(loadFailedFragment, "LoadFailedDialogFragment").commitAllowingStateLoss();
				}
			}
		});
        // File chooser requests from the page start an activity for result; the chosen image or
        // the cancellation comes back through onActivityResult.
        llWebChromeClient = new LorsatorWebChromeClient(this, new LorsatorWebChromeClient.Callback() {
            @Override
            public void onReceiveShowFileChooser(Intent intent, int requestCode) {
                startActivityForResult(intent, requestCode);
            }
        });
		webView.setWebChromeClient(llWebChromeClient);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		String versionName = "unknown";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		// Appends the app version and the locale resource to the default user agent; versionName
		// stays "unknown" if the package lookup fails.
		settings.setUserAgentString(settings.getUserAgentString() + " Lorsator/" + versionName + " LL_Locale/" + getString(R.string.ll_locale));
        // Enabling the database and DOM storage APIs.
        settings.setDatabaseEnabled(true);
        // Web databases are stored under this app's own data directory.
        settings.setDatabasePath("/data/data/" + getApplicationContext().getPackageName() + "/databases");
        settings.setDomStorageEnabled(true);
		String preinstallUserAgentValue = getContext().getLorsatorPreinstallConfig().getUserAgentValue();
		if (!preinstallUserAgentValue.isEmpty()) {
			// The preinstall marker is added only when the preinstall config supplies a non-empty
			// value.
			settings.setUserAgentString(settings.getUserAgentString() + " Preinstall/" + preinstallUserAgentValue);
		}
		mLog.log("User-Agent: " + settings.getUserAgentString());

		// Remove session cookies on app start.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Session cookies are cleared on every onCreate; the per-API branch is needed because
			// the older call is deprecated from Lollipop on.
			CookieManager.getInstance().removeSessionCookies(null);
		} else {
			//noinspection deprecation
			CookieManager.getInstance().removeSessionCookie();
		}
        // Starts the splash polling loop before any page has been requested.
        scheduleWebViewShower();

        // setting on long press listener to open developer tools setting...
        webView.setLongClickable(true);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongPressAction();
                // Returning false leaves the WebView's own long-press handling in place.
                return false;
            }
        });

	}

	/**
	 * At the start of the web history nothing happens, so the back key never leaves the page.
	 */
	private void defaultBackButtonAction() {
		 if (webView.canGoBack()) {
			webView.goBack();
         }
	}

	/**
	 * When the native button is visible, the first actionOverride key found inside the current URL
	 * chooses a path that is appended to serverUrl; otherwise the WebView goes back in history.
	 * Example: key "/cart" mapped to "/home" turns a back press on a URL containing "/cart" into a
	 * load of serverUrl + "/home". HashMap order is not fixed, so with several matching keys the
	 * winner can vary.
	 */
	private void backButtonActions(){
		if(backButton.isShown()){
			mLog.log("[backButtonActions] - URL: " + webView.getUrl());
			if (urlList!=null && urlList.getActionOverride()!=null) {
				HashMap<String,Object> actionOverride = urlList.getActionOverride();
				String currentPage = webView.getUrl();
				String overridePage = "";
				for (String site : actionOverride.keySet()) {
				    if (currentPage.contains(site)) {
					overridePage = (String)actionOverride.get(site);
					break;
				    }
				}
				if (overridePage.isEmpty()) {
					mLog.log("[backButtonActions] No override action found - Action: Default back option (goBack in web)");
					defaultBackButtonAction();
				} else {
					mLog.log("[backButtonActions] Override action found to: " + serverUrl + overridePage);
					webView.loadUrl(serverUrl + overridePage);
				}
			} else {
				mLog.log("[backButtonActions] No override action configured in CMS - Action: Default back option (goBack in web)");
				defaultBackButtonAction();
			}
		} else {
			defaultBackButtonAction();
		}
	}


	private void configureCustomizeBackButton() {
		backButton.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		backButtonActions();
	        	}
			});
	}
	
    /**
     * Sizes the banner from getAdBannerScale: height is 140 * scale / 100, for example 236 px at
     * scale 169. adButton gets the same LayoutParams object, so it has the banner's size, and its
     * taps open AD_BANNER_TARGET in an external viewer.
     */
    protected void configureAdBannerWebView() {
    	
    	int scale = getAdBannerScale();
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webViewAdBanner.getLayoutParams();
    	params.height = 140 * scale / 100; 
    	webViewAdBanner.setLayoutParams(params);
    	adButton.setLayoutParams(params);
    	webViewAdBanner.getSettings().setJavaScriptEnabled(true);
    	webViewAdBanner.getSettings().setLoadWithOverviewMode(true);
    	webViewAdBanner.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    	webViewAdBanner.getSettings().setUseWideViewPort(false);
    	webViewAdBanner.setInitialScale(scale);
    	webViewAdBanner.setFocusable(false);
    	webViewAdBanner.setFocusableInTouchMode(false);
    	webViewAdBanner.setWebViewClient(new WebViewClient());
    	webViewAdBanner.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    	webViewAdBanner.setScrollbarFadingEnabled(false);
    	webViewAdBanner.setVerticalScrollBarEnabled(false);
    	webViewAdBanner.setHorizontalScrollBarEnabled(false);
    	adButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AD_BANNER_TARGET));
		    	startActivity(intent);
		    }
		});
    }

	
	/**
	 * Deep links are read from a non-null intent only; both the data URI and the extras are
	 * checked.
	 */
	private void checkIntent(Intent intent){
		if(intent != null){
			deepLinkProcess(intent);
			resetIntentValues();
		}
	}
	
	private void deepLinkProcess(Intent intent) {
		deepLinkProcessURI(intent);
		// Extras are processed after the URI, so an "ltl" extra replaces a path taken from the
		// URI.
		deepLinkProcessExtras(intent);
	}
	
	private void deepLinkProcessURI(Intent intent) {
		final String action = intent.getAction();
		if (action != null && action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
			final Uri data = intent.getData();
			if (data != null && data.isHierarchical()) {
				mLog.log("[DeepLinking] [URI] Detected - Data: "+data);
				if (data.getScheme().equalsIgnoreCase(LorsatorConstants.DEEPLINK_SCHEME)) {
					modifyServerUrlByDeepLink(data.toString().substring(data.getScheme().length() + "://".length()));
				}
			}
		}
	}
	
	
	/**
	 * Any intent with extras is first passed to OlAndroidLibrary.registerIntent; a string extra
	 * "ltl" is then used as a deep-link path.
	 */
	private void deepLinkProcessExtras(Intent intent) {
		if (intent.getExtras() != null) {
            OlAndroidLibrary.getInstance(getApplicationContext()).registerIntent(intent);
			mLog.log("[DeepLinking] [Extras] Detected");
			String ltlLink = intent.getStringExtra("ltl");
			if (ltlLink!=null) {
				mLog.log("[DeepLinking] [Extras] [ltl] Detected");
				modifyServerUrlByDeepLink(ltlLink);
			}
		}
	}
	
	/**
	 * The path is always joined to the configured base URL, not to the current serverUrl, so
	 * consecutive deep links do not pile up; isDeepLink makes the next resume load the new URL.
	 */
	private void modifyServerUrlByDeepLink(String path) {
		String deepLinkUrl = mContainerSupportConfig.getServerUrl() + "/" + path;
		mLog.log("[DeepLinking] serverUrl: " + deepLinkUrl);
        serverUrl = deepLinkUrl;
		isDeepLink = true;
	}

	private void resetIntentValues(){
		Intent mainAppIntent = getIntent();  
		setIntent(mainAppIntent); 
	}

	
	/**
	 * Reads the "firstrun" flag (default true) from the private "PREFERENCE" store and writes
	 * false at once with a synchronous commit, so only the very first launch ever sees true, even
	 * if that launch never loads the page.
	 */
	protected void firstRun(){
        boolean firstrun = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                .getBoolean("firstrun", true);
        mLog.log(firstrun?"Application is running for first time":"Application was already running");

        if (firstrun){

        	// save the state
            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit()
                    .putBoolean("firstrun", false).commit();

            // The first-run values replace mc and the tickets only when they are non-empty.
            if(!mcForFirstRun.isEmpty()) {
                mc = mcForFirstRun;
            }

            if(!ticketsForFirstRun.isEmpty()) {
            	shoppingCartWithTickets = ticketsForFirstRun;
            }

            isFirstRun = true;
        }
	}
	
	@Override
    public void setContentView(int layoutResID) {
        // The requested layout id is ignored; this activity always inflates activity_fullscreen.
        super.setContentView(R.layout.activity_fullscreen);
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the logger must exist before anything logs, the view handles before the
        // configure methods, and onNewIntent runs last so a deep link overrides the serverUrl just
        // read from the config.
        super.onCreate(savedInstanceState);
        // Get support configuration object and logger
        mContainerSupportConfig = getContext().getSupportConfig();
        mLog = mContainerSupportConfig.getLogger();
        mLog.log("onCreate...");
        // Retrieve UI Handles
        retrieveUIHandles();
        
        mConnection = new JSonConnection(getApplicationContext());
        serverUrl = mContainerSupportConfig.getServerUrl();
        whiteListUrl = mContainerSupportConfig.getListServerUrl();
        domainHostNotShownBackButton = mContainerSupportConfig.getDomainHostNotShownBackButton();
        
        // The banner and its button start invisible, and the main WebView is pinned to the bottom
        // with no margins so it takes the full area.
        webViewAdBanner.setVisibility(View.INVISIBLE);
        adButton.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);	
		params.setMargins(0, 0, 0, 0);
        webView.setLayoutParams(params);
        
        ltlEventHandler = new LorsatorEventsHandler(this);
		
		firstRun();

		configureMainWebView();
		configureAdBannerWebView();
		configureCustomizeBackButton();
		onNewIntent(getIntent());

		// Non-release builds show the active server URL in a toast and, from KitKat on, allow
		// remote debugging of WebView content.
		if (!mContainerSupportConfig.isReleaseBuildType()) {
            String message = mContainerSupportConfig.isDebugBuildType() ?
                    "Debug Mode Activated: " + mContainerSupportConfig.getServerUrl() :
                    "Beta Mode Activated: " + mContainerSupportConfig.getServerUrl();
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}
	}
    
    
    @Override
    public void onStart() {
    	super.onStart();
		mLog.log("onStart...");
		// A config refresh rereads the URLs and clears the load flags, so the following onResume
		// loads the new server; this also discards any deep-link path in serverUrl.
		if (mContainerSupportConfig.refreshWebUrl()) {
			serverUrl = mContainerSupportConfig.getServerUrl();
			whiteListUrl = mContainerSupportConfig.getListServerUrl();
			domainHostNotShownBackButton = mContainerSupportConfig.getDomainHostNotShownBackButton();
			webappLoaded = false;
			errorOccuredDuringLoad = false;
			Toast.makeText(this, "Refreshing web: " + serverUrl, Toast.LENGTH_SHORT).show();
		}
		mLog.log("ServerUrl: " + serverUrl);
		mLog.log("whiteListUrl: " + whiteListUrl);
		mLog.log("domainHostNotShownBackButton: " + domainHostNotShownBackButton);
		EasyTracker.getInstance(this).activityStart(this);

		// The update check runs only in release builds where the ll_update_mechanism_available
		// resource is true.
		if (mContainerSupportConfig.isReleaseBuildType() && getResources().getBoolean(R.bool.ll_update_mechanism_available)) {
			NetworkTask.runNetworkTask(ContainerActivity.this, null,
					new NetworkTask() {
						Update update = null;
						@Override
						public void doNetwork() throws NetworkException {
							try {
								mLog.log("Checking for updates ...");
								// The update URL comes from the update_url format with the package
								// name plus ".v1.json"; a NetworkException leaves update null, and
								// then no dialog is shown.
								update = mConnection.getJson(getString(R.string.update_url, getPackageName() + ".v1.json"), new HashMap<String, String>(), Update.class);
							} catch (NetworkException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onPostExecute() {

							if (update != null) {
								try {
									PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
									// A dialog appears only when the remote versionCode is
									// strictly greater than the installed one.
									if (update.getVersionCode() > pinfo.versionCode) {
										DialogInterface.OnClickListener linkListener = new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface pDialogInterface,
													int i) {
												pDialogInterface.dismiss();
												try {
													Intent browserIntent = new Intent(
															Intent.ACTION_VIEW,
															Uri.parse(update
																	.getAppLink()));
													startActivity(browserIntent);
												} catch (Exception e) {
													e.printStackTrace();
													Toast.makeText(getActionBarActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
												}
											}
										};

										// For a forced update the cancel button finishes the
										// activity; otherwise it only closes the dialog, and in
										// both cases OK opens the update link.
										if (update.isForceUpdate()) {
											AbstractDialog.showDialog(ContainerActivity.this,
													getString(R.string.update_available),
													update.getDescription(),
													getContext().getString(R.string.ok),
													getContext().getString(R.string.cancel),
													linkListener,
													new DialogInterface.OnClickListener()
													{
														@Override
														public void onClick(
																DialogInterface pDialogInterface,
																int i) {
															pDialogInterface.dismiss();
															finish();
														}
													},
													false);
										} else {
											AbstractDialog.showDialog(ContainerActivity.this,
													getString(R.string.update_available),
													update.getDescription(),
													getContext().getString(R.string.ok),
													getContext().getString(R.string.cancel),
													linkListener,
													new DialogInterface.OnClickListener()
													{
														@Override
														public void onClick(
																DialogInterface pDialogInterface,
																int i) {
															pDialogInterface.dismiss();
														}
													},
													false);
										}
									}
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					}, null);
		}

		//================================================================================
		//  GET WHITELIST
		//================================================================================
		NetworkTask.runNetworkTask(ContainerActivity.this, null,
			new NetworkTask() {
            	@Override
				public void doNetwork() throws NetworkException {
					try {	
						mLog.log("URL Mobile Back Button Settings Server: " + whiteListUrl);
						try {	
							// A JSONException or NetworkException keeps the previous urlList,
							// because the field is assigned only after a successful parse.
							backButtonJsonResponse = mConnection.getJson(whiteListUrl, new HashMap<String, String>());
                            mLog.log("[Mobile Back Button Settings] JSON: " + backButtonJsonResponse.toString());
							urlList = new UrlList(backButtonJsonResponse);
                            if(urlList.getWhitelist()!=null) {
                                mLog.log("[Mobile Back Button Settings] Whitelist: " + urlList.getWhitelist().toString());
                            } else {
                                mLog.log("[Mobile Back Button Settings] Whitelist: NULL");
                            }
                            if(urlList.getActionOverride()!=null) {
                                mLog.log("[Mobile Back Button Settings] Action Override: " + urlList.getActionOverride().toString());
                            } else {
								mLog.log("[Mobile Back Button Settings] Action Override: NULL");
                            }
						} catch (JSONException e) {
							e.printStackTrace();
							mLog.log("Back Button JSON Response (JSONException): "+ e.getMessage());
						}
					} catch (NetworkException e) {
						e.printStackTrace();
						mLog.log("Mobile Back Button Settings NetworkException: "+ e.getErrorCode());
					}
            		
				}
		}, null);
		//================================================================================
		//  GET WHITELIST
		//================================================================================
    }
    
    
    @Override
    public void onResume() {
    	super.onResume();
    	mLog.log("onResume...");
		// Developer mode shows the toolbar with the action bar laid out beside the content, not
		// overlaying it; otherwise both are hidden.
		if(mContainerSupportConfig.isDeveloperMode()) {
			getToolbar().setVisibility(View.VISIBLE);
			getSupportActionBar().show();
			setActionBarOverlay(false);
		} else {
			getToolbar().setVisibility(View.GONE);
			getSupportActionBar().hide();
		}
		// log into the Facebook app events
        AppEventsLogger.activateApp(getApplicationContext(), mContainerSupportConfig.getFacebookAppId());

		// Runs on every resume; the two load paths decide whether anything is actually loaded.
		loadWebContainerWithUrl();
    }
    
    
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Back, menu and search keys are consumed; the volume keys only trigger their hooks and
       // return false so the system still changes the volume.
       boolean consumed = true;
       switch (keyCode) {
           case KeyEvent.KEYCODE_BACK:
           	   mLog.log("Back button pressed.");
               onBackPressed();
               break;
           case KeyEvent.KEYCODE_VOLUME_UP:
               mLog.log("Volume up button pressed.");
               onVolumeUpPressed();
               consumed = false;
               break;
           case KeyEvent.KEYCODE_VOLUME_DOWN:
               mLog.log("Volume down button pressed.");
               onVolumeDownPressed();
               consumed = false;
               break;
           case KeyEvent.KEYCODE_MENU:
        	   mLog.log("Menu button pressed.");
               onMenuPressed();
               break;
           case KeyEvent.KEYCODE_SEARCH:
        	   mLog.log("Search button pressed.");
               onSearchPressed();
               break;
           default:
               consumed = super.onKeyDown(keyCode, event);
               break;
       }
       return consumed;
   }
   
   
   @Override
   public void onPause() {
       super.onPause();
       // Every pause triggers the onHomePressed hook.
       onHomePressed();
   }
   
   /**
    * Both the menu and the search key open the page's menu through openAppMenu.
    */
   public void onMenuPressed() {
	   openAppMenu();
   }
   
   public void onHomePressed() { }

   public void onSearchPressed() {
	   openAppMenu();
   }
   
   public void onVolumeUpPressed() { }
   
   public void onVolumeDownPressed() { }
   
   @Override
   public void onBackPressed() {
	   // super is never called, so the back key never closes this activity; it only acts inside
	   // the web content.
	   backButtonActions();
   }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the image request code is handled; the web chrome client receives either the picked
        // data or a cancellation so the page's upload request gets an answer.
        if (resultCode == RESULT_OK) {
            if (requestCode == LorsatorWebChromeClient.REQUEST_CODE_IMAGES_REQUEST_CODE) {
                llWebChromeClient.uploadImageToWeb(intent);
            }
        }
        else if (resultCode == RESULT_CANCELED) {
            if (requestCode == LorsatorWebChromeClient.REQUEST_CODE_IMAGES_REQUEST_CODE) {
                llWebChromeClient.cancelUploadImageToWeb();
            }
        }
    }

    public void openAppMenu() {
        // Simulates a click on the page's ".menu-button" element through the page's own "$"
        // function.
        webView.loadUrl("javascript: $('.menu-button').trigger('click');");
    }

    /*
     * Handles the url sent through push notification on the website by injecting a llMobile JavaScript
     * function call that handles the deeplink contained in the url.
     * @param deeplinkUrl The push data containing the deeplink url.
     */
    private void handleDeeplinkUrl(String deeplinkUrl) {
        mLog.log("Handling deep link url: " + deeplinkUrl);
        // Escape the url so it stays inside the JavaScript string literal
        String escapedDeeplinkUrl = deeplinkUrl.replace("\\", "\\\\").replace("'", "\\'");
        String javaScript = "llMobile.handleDeepLinkPush('lorsator://" + escapedDeeplinkUrl + "');";
        if (webappLoaded) {
            webView.loadUrl("javascript:" + javaScript);
        }
        else {
            javascriptInjections.add(javaScript);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Also called directly from onCreate, so the launch intent and later intents follow the
        // same deep-link path.
        super.onNewIntent(intent);
        // updating current intent
        setIntent(intent);
        // checkIntent may rewrite serverUrl and set isDeepLink; the load itself happens in the
        // following onResume.
        checkIntent(intent);
        // removing the extra, because we don't need it bothering us forever
        setIntent(new Intent());
    }
    
    
    @Override
    public void onStop() {
       super.onStop();
       EasyTracker.getInstance(this).activityStop(this);
       // Kept for loadWebContainerWithUrlWhenNoFirstRun, which compares it with the resume time.
       tOnBackground = System.currentTimeMillis();
	   mLog.log("tOnBackground (ms): "+tOnBackground);
   }
    
    
    /**
     * Each call posts one more check on a new Handler bound to the calling thread's Looper, so it
     * needs a thread that has one; several calls give several polling loops.
     */
    public void scheduleWebViewShower(){
		Handler handler = new Handler();
		handler.postDelayed(webContentLoadChecker, WEB_CONTENT_LOAD_CHECK_INTERVAL);
    }
    
    
	@Override
	public void throwException(NetworkException pE) {
		
	}

	@Override
	public MyActionBarActivity getActionBarActivity() {
		return this;
	}

	@Override
	public ContainerContext getContext() {
		// Assumes the application object is a ContainerContext; the cast fails otherwise.
		return (ContainerContext)getApplicationContext();
	}

    private void loadWebContainerWithUrl() {
        // isFirstRun is cleared by webContentLoader, so only resumes before the first load take
        // the first-run path.
        if (isFirstRun) {
            loadWebContainerWithUrlWhenFirstRun();
        }
        else {
            loadWebContainerWithUrlWhenNoFirstRun();
        }
    }

    /**
     * Races Adjust attribution against a 5000 ms timeout. Example: attribution after 2 s loads the
     * page then, and the timeout finds webappLoadedWithAdjustParameters set and skips; with no
     * attribution in 5 s the page loads without it. Each resume during this phase registers the
     * listener again and posts another timeout.
     */
    private void loadWebContainerWithUrlWhenFirstRun() {
        mLog.log("[onResume] Setting Lorsator Adjust Listener...");
        getContext().setLorsatorAdjustListener(new ContainerContext.LorsatorAdjustListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                LorsatorAdjustTracking.setAttributions(attribution);
                // Only the first attribution callback in the process can start the load, and only
                // if no page has finished yet.
                if (firstLoad) {
                    firstLoad = false;
                    if (!webappLoaded) {
                        mLog.log("URL is going to be loaded once Adjust parameters received");
                        webappLoadedWithAdjustParameters = true;
                        runOnUiThread(webContentLoader);
                    } else {
                        mLog.log("URL is not going to be loaded because site is already loaded");
                    }
                }
            }
        });

        mLog.log("[onResume] Waiting "+ MAX_DELAY_MILLIS_WAITING_ADJUST_PARAMETERS + " ms of delay up to try to load url");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!webappLoaded && !webappLoadedWithAdjustParameters) {
                    mLog.log("[onResume] URL is going to be loaded after delay ("+ MAX_DELAY_MILLIS_WAITING_ADJUST_PARAMETERS + " ms)");
                    runOnUiThread(webContentLoader);
                } else {
                    mLog.log("[onResume] URL already loaded or being loading with adjust parameters");
                }
            }
        }, MAX_DELAY_MILLIS_WAITING_ADJUST_PARAMETERS);
    }

    private void loadWebContainerWithUrlWhenNoFirstRun() {
        // Loads when nothing is loaded yet or a deep link is pending; otherwise, after returning
        // from the background, reloads only if the time away exceeds WEB_REFRESH_TIME_MS.
        if (!webappLoaded || isDeepLink) {
            mLog.log("[onResume] URL is going to be loaded w/o any delay");
            runOnUiThread(webContentLoader);
            isDeepLink = false;
        } else if (tOnBackground > 0) {
            long tOnForeground = System.currentTimeMillis();
            mLog.log("tOnForeground (ms): " + tOnForeground);
            if ((tOnForeground - tOnBackground) > LorsatorConstants.WEB_REFRESH_TIME_MS) {
                mLog.log("Refreshing page automatically ...");
                webView.reload();
            }
        }
    }

    /**
     * Detects long presses on touches that reach the activity, sharing onLongPressAction with the
     * WebView's long-click listener.
     */
    final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        public void onLongPress(MotionEvent e) {
            onLongPressAction();
        }
    });

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches not consumed by a child view arrive here, and they are all given to the
        // detector.
        return gestureDetector.onTouchEvent(event);
    }

    private void onLongPressAction() {
        // Only non-release builds open SettingAppActivity; in release builds a long press does
        // nothing here.
        if (!mContainerSupportConfig.isReleaseBuildType()) {
            mLog.log("Long Clicked");
            Intent i = new Intent(getContext(), SettingAppActivity.class);
            startActivity(i);
        }
    }
}
