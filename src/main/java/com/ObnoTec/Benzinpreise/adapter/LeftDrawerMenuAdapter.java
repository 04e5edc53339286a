/*
 * Supplies the rows of the left navigation drawer from a menu description stored as an XML asset.
 * The constructor calls loadMenuItems, which picks a density-specific asset, deserializes it into
 * a Menu with Simple XML's Persister and keeps its flattened item list; getCount, getItem and
 * getView then read that list. Each row is inflated once from main_menu_item, with its title
 * TextView cached in a ViewHolder tag. The row is then filled from the item's title, text size,
 * icon, background and paddings, all of which the XML supplies as strings.
 */
package com.ObnoTec.Benzinpreise.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ObnoTec.Benzinpreise.Models.menu.Item;
import com.ObnoTec.Benzinpreise.Models.menu.Menu;
import com.ObnoTec.Benzinpreise.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import junit.framework.Assert;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class LeftDrawerMenuAdapter extends ArrayAdapter {
	
    private static final String TAG = Thread.currentThread().getStackTrace()[1].getMethodName();
    
	/**
	 * Filled once by loadMenuItems during construction; getCount and getItem also cope with a null
	 * list.
	 */
	private ArrayList<Item> menuItems;
	
	public LeftDrawerMenuAdapter(Context aContext) {
		super(aContext, 0);
		loadMenuItems();
	}

	@Override
	public Item getItem(int aPosition) {
		// A position at or past the end yields null, and getView then leaves the row unfilled.
		return menuItems != null && menuItems.size() > aPosition ? menuItems.get(aPosition) : null;
	}

	@Override
	public long getItemId(int aPosition) {
		return aPosition;
	}
	
	@Override
	public int getCount() {
		return menuItems != null ? menuItems.size() : 0;
	}

	@Override
	public View getView(int aPosition, View aRow, ViewGroup aParent) {
		ViewHolder holder = null;

		// A null row means there is nothing to recycle, so the row is inflated and given a
		// ViewHolder, and later calls skip findViewById.
		if (aRow == null) 
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			aRow = inflater.inflate(R.layout.main_menu_item, aParent, false);
			Assert.assertNotNull("Unable to initialize menu menu item layout", aRow);

			holder = new ViewHolder();
			holder.title = (TextView)aRow.findViewById(R.id.left_drawer_menu_item);
			aRow.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder)aRow.getTag();
		}
		
		Item item = getItem(aPosition);
		
		if(item != null)
		{
			// Lookup ressources
			String packageName = getContext().getPackageName();
			// Icon and background are drawable names resolved at runtime; a name with no matching
			// drawable gives 0, which means no icon and no background.
			int iconResource = getContext().getResources().getIdentifier(item.getIcon(), "drawable", packageName);
			int backgroundResource = getContext().getResources().getIdentifier(item.getBackground(), "drawable", packageName);
			
			// Paddings are pixel counts stored as strings; a non-numeric value makes getView throw
			// NumberFormatException.
			int verticalPaddingInPx = Integer.parseInt(item.getVerticalPadding());
			int leftHorizontalPaddingInPx = Integer.parseInt(item.getLeftHorizontalPadding());
			
			holder.title.setText(item.getTitle());
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(item.getTextSize()));
			holder.title.setCompoundDrawablesWithIntrinsicBounds(iconResource, 0, 0, 0);
			aRow.setBackgroundResource(backgroundResource);
			// The vertical padding is applied to both top and bottom, and the right padding is
			// always 0.
			holder.title.setPadding(leftHorizontalPaddingInPx, verticalPaddingInPx, 0, verticalPaddingInPx);
		}
		
		return aRow;
	}

	/**
	 * Encapsulates drawer menu item holder state
	 */
	private static class ViewHolder {
		public TextView title;
	}
	
	
	/**
	 * Reads the configuration file which describes the menu items. 
	 */
	private void loadMenuItems() {
		
		Menu menuConfig = null;
		Serializer serializer = new Persister();
		InputStream menuStream = null; 
		String menuConfigFileName = "main_menu_items.xml";
	
		// Low and medium density screens get their own asset, e.g. densityDpi DENSITY_LOW selects
		// main_menu_items_ldpi.xml; any other density keeps main_menu_items.xml.
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		if (metrics != null) {
	        int density = metrics.densityDpi;
	        if (density == DisplayMetrics.DENSITY_LOW) {
	            menuConfigFileName = "main_menu_items_ldpi.xml";
	        }
	        if (density == DisplayMetrics.DENSITY_MEDIUM) {
	            menuConfigFileName = "main_menu_items_mdpi.xml";
	        }
	    }
		
		// Open the menu configuration asset
		try
		{	
			menuStream = getContext().getAssets().open(menuConfigFileName);
		}
		catch(IOException io)
		{
			// A failure here is only logged, so menuStream stays null and the deserialization step
			// below handles the outcome.
			Log.e(TAG,String.format("Required Menu ressouce: %1$s was not found: %2$s", menuConfigFileName, io.toString()));
			io.printStackTrace();
		}
		
		// Deserialize the menu configuration
		try
		{	
			menuConfig = serializer.read(Menu.class, menuStream);
		}
		catch (Exception e)
		{
			Log.e(TAG,String.format("Unable to deserialize menu configuration: %1$s",e.toString()));
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// The stream is closed in finally, so the asset is released whether
				// deserialization succeeds or throws.
				if (menuStream != null) menuStream.close();
			}
			catch (IOException io)
			{
				Log.e(TAG, "Unable to close the menu configuration", io);
			}
		}
		// If deserialization failed, menuConfig is still null and this assertion aborts
		// construction with an AssertionFailedError.
		Assert.assertNotNull("No menu configuration found", menuConfig);
		
		menuItems = menuConfig.getFlattenedMenuItems();
		notifyDataSetChanged();
	}
}
