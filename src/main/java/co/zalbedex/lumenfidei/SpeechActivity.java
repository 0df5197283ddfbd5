/*
 * Reads an HTML file from the app's assets aloud, one paragraph at a time, with TextToSpeech.
 * onCreate loads the file named by the "url" extra from assets/www/, strips the markup and some
 * punctuation, and lists each non-blank paragraph. Tapping a row, or the read-all button, speaks
 * from that paragraph. Each utterance carries its index as its id, and the completion listener
 * registered in onInit moves on to the next paragraph until the last one or until stop is set. The
 * click handlers and that listener share inParrafoActual and stop.
 */
package co.zalbedex.lumenfidei;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class SpeechActivity extends SherlockActivity implements TextToSpeech.OnInitListener {

	TextToSpeech tts;
	SubMenu opciones;
	ShareActionProvider shareAction;
	/**
	 * Paragraphs in display order; a paragraph's index is both its list position and its utterance
	 * id.
	 */
	ArrayList<String> temas=new ArrayList<String>();
	View buscarView;
	TextView txtNumeral;
	private ListView listaParrafos;
	/**
	 * Set only by onClickStop and cleared by any new start, so the completion listener knows
	 * whether to continue.
	 */
	boolean stop=false;
	int inParrafoActual;
	
	@Override
	public void onInit(int status) {
		// A failed start is only logged; the listener below is still registered.
		if (status != TextToSpeech.SUCCESS) {
			      Log.e("TTS", "Initilization Failed!");
		}
		
		tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener(){
			@Override
		    public void onUtteranceCompleted(String utteranceId){
				// The completion callback may arrive off the UI thread, so the next paragraph is
				// started from the UI thread.
				SpeechActivity.this.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	// For example, with 5 paragraphs, finishing index 4 gives 4 < 4, which is
		            	// false, so reading ends after the last one.
		            	if(!stop && inParrafoActual<temas.size()-1){
		            		reproducir(inParrafoActual+1);	
		            	}	            	
		            }
		        });
		    }
		});
	}

	@Override
	public void onDestroy() {
	        if (tts != null) {
	            tts.stop();
	            tts.shutdown();
	        }
	        super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speech);
		
		//Inicializadores del objeto para leer
		tts = new TextToSpeech(this, this);
		String stUrl=getIntent().getStringExtra("url");
		// Runs before the adapter is built below, so the adapter sees the list already filled.
		llenarParrafos(stUrl);

		listaParrafos=(ListView) findViewById(R.id.parrafos);
		
		listaParrafos.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> padre, View view,int posicion, long id) {
				// Cleared so that a tap after a stop starts the automatic chain again.
				stop=false;
				reproducir(posicion);
			}
		});

		ArrayAdapter<String> temasAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, temas);
		listaParrafos.setAdapter(temasAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
		}
	}

	private void reproducir(int position){
		// Stored before speaking because the completion listener continues from this index.
		inParrafoActual=position;
		if (tts.isSpeaking()){
			int res=tts.stop();
        	if(res==TextToSpeech.ERROR){
        		Toast.makeText(getApplicationContext(), "Error deteniendo", Toast.LENGTH_SHORT).show();
        	}
        }
		String stparrafo=temas.get(position);
		HashMap<String, String> params = new HashMap<String, String>();
        // Without an utterance id the engine does not report completion, so the chain in onInit
        // would stop after one paragraph.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, ""+position);
		tts.speak(stparrafo, TextToSpeech.QUEUE_FLUSH, params);
	}
	
	private void llenarParrafos(String stUrl){
		try {
            InputStream theHTML=getResources().getAssets().open("www/"+stUrl);
			// Decoded as ISO-8859-1, and the lines are joined with no separator, so source line
			// breaks vanish and paragraphs come only from the newlines Html.fromHtml produces for
			// the markup.
			BufferedReader reader = new BufferedReader(new InputStreamReader(theHTML,"ISO-8859-1"));
			String thisLine="";String myString="";
			while ((thisLine = reader.readLine()) != null) {
				myString+=thisLine;
			}
			reader.close();
			String parrafos[]=Html.fromHtml(myString).toString().split("\\n");
			for(int i=0;i<parrafos.length;i++){
				// Blank and whitespace-only pieces are skipped, so list positions count only real
				// paragraphs.
				if(parrafos[i].trim().length()!=0){
					// Brackets, quotes and guillemets become spaces rather than being removed, so
					// the length of each paragraph stays the same.
					parrafos[i]=parrafos[i].replace('(',' ').replace(')',' ');
					parrafos[i]=parrafos[i].replace('"',' ').replace('[',' ').replace(']',' ');
					parrafos[i]=parrafos[i].replace('«',' ').replace('»',' ');
					temas.add(parrafos[i]);
				}
			}
		}catch(Exception e){
            // On any failure, temas keeps whatever was added so far, which may be nothing; an
            // empty list makes onClickTodo do nothing.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error al cargar el texto", Toast.LENGTH_SHORT).show();
        }
	}

	public void onClickTodo(View v){ //Para que lea todo a continuación
		// Guards against reproducir(0) calling get(0) on an empty list.
		if(temas.size()>0){
			stop=false;
			reproducir(0); 
		}
	}
	
	public void onClickStop(View v){
		// Set before stopping the engine so that a completion callback cannot start the next
		// paragraph.
		stop=true;
		int res=tts.stop();
    	if(res==TextToSpeech.ERROR){
    		Toast.makeText(getApplicationContext(), "Error deteniendo", Toast.LENGTH_SHORT).show();
    	}
	}
}
