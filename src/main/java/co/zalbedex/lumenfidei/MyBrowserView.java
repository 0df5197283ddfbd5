/*
 * Shows a progress bar while a page loads, hides it when loading ends or fails, and shows at most
 * one connection-error toast per load. After each finished load it checks the same URL again in
 * the background and blanks the view if that check fails. Then, 800 ms later, it highlights every
 * match of the numeral string and restores the stored vertical scroll position. The activity and
 * progress bar must be set before the first page starts, because the callbacks use them directly.
 */
package co.zalbedex.lumenfidei;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.lang.reflect.Method;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyBrowserView extends WebViewClient{

	private Activity myActivity;
	private ProgressBar progress;
	/**
	 * Shared by onReceivedError and the background check so that only one error toast appears per
	 * load; onPageStarted resets it.
	 */
	private boolean blErrorMostrado=false;
	private WebView myView;
	private String numeral;
	/**
	 * Minus one means there is no position to restore; any other value becomes the scrollY 800 ms
	 * after each page finishes.
	 */
	private int posicion=-1;//posicion top en que queda la webview
	
	public int getPosicion() {
		return posicion;
	}
	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}
	
	public void setActivity(Activity actividad)
	{
		myActivity=actividad;
	}
	public void setProgressBar(ProgressBar pProgress)
	{
		progress=pProgress;
	}
	public void setNumeral(String mNumeral)
	{
		numeral=mNumeral;
	}
	@Override 
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		progress.setVisibility(View.VISIBLE);
		// Cleared here so that every new load can report its own error once.
		blErrorMostrado=false;
	}

    @Override
    public void onPageFinished(final WebView view, String url) {
    	// A HEAD request to the same URL, made off the UI thread; only statuses 400, 403, 404 and
    	// 500 count as failure.
    	new AsyncTask<String, Void, Boolean>(){
    		protected Boolean doInBackground(String... urls) {
    			return estaUrlOk(urls[0]);
    		}
    		protected void onPostExecute(Boolean urlOk) {
    			if(! urlOk){
    				// Only a failed check blanks the page; a network exception inside the check
    				// leaves it shown.
    				view.clearView();
    				if(!blErrorMostrado){
    					Toast.makeText(myActivity.getApplicationContext(), "Error de conexión. Fallo en Internet o en el sitio que accedes",Toast.LENGTH_SHORT).show();
    					blErrorMostrado=true;
    				}	
    			}
    		}
    	}.execute(url);
    	// Kept in a field because the delayed runnables below read the view from it rather than
    	// from the parameter.
    	myView=view;
    	progress.setVisibility(View.GONE);
    	
		if(numeral!=null){
			// numeral is read when the runnable runs, not when it is posted, so a setNumeral call
			// within the 800 ms changes what is searched.
			new Handler().postDelayed(new Runnable(){
		           public void run() { 
		        	   myView.findAll(numeral);
		        	   
		        	   try {
		        		   // Looked up by reflection so that a platform without
		        		   // setFindIsUp(boolean) throws here; the catch swallows that and the
		        		   // matches found above stay highlighted.
		        		   Method m = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
		        		   m.invoke(myView, true);
		        	   } catch (Throwable ignored) { }
		           }
			}, 800);
		}
		
		if(posicion!=-1){
			new Handler().postDelayed(new Runnable(){
		           public void run() { 
		        	   // Only the vertical offset changes; the current horizontal scroll is kept.
		        	   myView.scrollTo(myView.getScrollX(), posicion);
		           }
			}, 800);
		}
    }
    
    @Override
    public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
    	progress.setVisibility(View.GONE);
    	// The same flag as the background check, so this error and a failed check together show
    	// only one toast.
    	if(! blErrorMostrado){
    		Toast.makeText(view.getContext(), "Error de conexión. ¿Tienes Internet? - "+description,Toast.LENGTH_SHORT).show();
    		blErrorMostrado=true;
    	}
    }
 
    /**
     * Defaults to true and turns false only for status 400, 403, 404 or 500; for example, 200 or
     * 302 returns true, and 404 returns false. Any exception, such as no network, also returns
     * true.
     */
    private boolean estaUrlOk(String stUrl){
       boolean blOk=true;
       
       final HttpHead httpRequest=new HttpHead(stUrl);
       HttpClient httpclient = new DefaultHttpClient();
       try {    	   
    	   HttpResponse response = httpclient.execute(httpRequest);
    	   int status = response.getStatusLine().getStatusCode();
    	   if ((403 == status)||(400 == status)||(404 == status)||(500 == status)){                    
       	     blOk=false;
    	   }
       } catch (Exception e) {
       } finally {
    	   // Runs in finally, so the connection manager is closed whether execute succeeds or
    	   // throws.
    	   httpclient.getConnectionManager().shutdown();
       }
                  
       return blOk;
    }
}
