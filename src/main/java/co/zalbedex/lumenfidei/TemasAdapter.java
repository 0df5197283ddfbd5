/*
 * Renders a list of maps, each with a "nombre" and a "nivel" entry, as text rows whose background,
 * colour and size depend on the level. Only the (Context, int, List) constructor stores the
 * context, layout and list that getView needs; the others leave those fields unset. setList
 * replaces the list that getView reads, while the base ArrayAdapter keeps the list it was built
 * with for its count.
 */
package co.zalbedex.lumenfidei;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TemasAdapter extends ArrayAdapter {

	private Context mContext = null;
	private int mResource;
	private ArrayList<Map<String,String>> mLista = null;

	public TemasAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);
	}

	public TemasAdapter(Context context, int resource, int textViewResourceId)
	{
		super(context, resource, textViewResourceId);
	}

	public TemasAdapter(Context context, int resource, int textViewResourceId, List objects)
	{
		super(context, resource, textViewResourceId, objects);
	}

	public TemasAdapter(Context context, int resource, int textViewResourceId, Object[] objects)
	{
		super(context, resource, textViewResourceId, objects);
	}

	public TemasAdapter(Context context, int resourceId, List objects) 
	{
		super(context, resourceId, objects);

		mContext = context;
		// The cast requires an ArrayList of maps; any other List implementation throws
		// ClassCastException here.
		mLista = (ArrayList<Map<String, String>>)objects;
		mResource = resourceId;
	}

	public TemasAdapter(Context context, int textViewResourceId, Object[] objects)
	{
		super(context, textViewResourceId, objects);
	}
	
	public void setList(List lista){
		mLista= (ArrayList<Map<String, String>>) lista;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call, and the recycled convertView passed in is
			// ignored.
			convertView = inflater.inflate (mResource, parent, false);
		// Obtener el view de texto y asignar a él el nombre de la lista en "position"
		TextView textNombre = (TextView)convertView.findViewById (android.R.id.text1);
		
		Map<String, String> temaMap=mLista.get(position);
		
		// The value is concatenated into a string first, so a missing "nivel" key becomes "null"
		// and parseInt throws NumberFormatException.
		int inNivel=Integer.parseInt(""+temaMap.get("nivel"));
		textNombre.setText(""+temaMap.get("nombre"));
		
		// Black is the default for every level; level 0 then overrides it with white.
		textNombre.setTextColor(Color.BLACK);
		
		// For example, a nivel of "2" gives background 2 at 18 sp. A level outside 0 to 3 keeps
		// black text with the layout's own background and size.
		switch(inNivel){
			case 0:
				textNombre.setBackgroundResource(R.color.list_background0);
				textNombre.setTextColor(Color.WHITE);
				textNombre.setTextSize(22);
				break;
			case 1:
				textNombre.setBackgroundResource(R.color.list_background1);
				textNombre.setTextSize(20);
				break;
			case 2:
				textNombre.setBackgroundResource(R.color.list_background2);
				textNombre.setTextSize(18);
				break;
			case 3:
				textNombre.setBackgroundResource(R.color.list_background3);
				textNombre.setTextSize(16);
				break;
		}
		return convertView;
	}
}
