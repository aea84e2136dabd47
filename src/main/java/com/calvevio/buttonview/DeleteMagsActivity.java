/*
 * Shows the downloaded magazines as a grid of covers that the user can mark and then remove from
 * the app's external cache directory. The launching intent passes a flat string list under
 * "magZips" made of title and zip-path pairs. onCreate stores it, and setDeleteScreen builds a top
 * bar and fills a three-column table with one card per pair. Tapping a cover toggles its title in
 * selectedMags and swaps its border drawable. In the bar, Select All toggles every card, Remove
 * deletes the folder of each selected title and updates shared preferences, and Cancel closes the
 * screen unchanged.
 */
package com.calvevio.buttonview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavomex.guiaacb.R;
import com.calvevio.buttonview.Utils.Utilidades;

import java.io.File;
import java.util.ArrayList;

public class DeleteMagsActivity extends Activity {
	public static final String PREFS_NAME = "MyPrefsFile";
	private Point _screenSize;
	
	/**
	 * Flat list laid out as title, zip path, title, zip path, and so on, so entry k has its title
	 * at k*2 and its path at k*2+1; it stays null when the intent has no extras.
	 */
	public ArrayList<String> magazinesDownloaded = null;
	/**
	 * Titles currently marked for deletion; a title is added at most once because every add is
	 * guarded by a contains check.
	 */
	private ArrayList<String> selectedMags = new ArrayList<String>();
	/**
	 * Cover views of real magazines only, in display order, so position i here matches magazine i
	 * in magazinesDownloaded.
	 */
	private ArrayList<ImageView> imageMags = new ArrayList<ImageView>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
		    magazinesDownloaded = extras.getStringArrayList("magZips");
		}
		setDeleteScreen();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.delete_mags, menu);
		return true;
	}
	
	
	/**
	 * _screenSize must be filled before getTopBar runs, because the bar positions its buttons from
	 * the screen width.
	 */
	private void setDeleteScreen()
	{
		_screenSize = getSizeScreen();
		RelativeLayout main = (RelativeLayout)findViewById(R.id.mainLayout);
		main.setBackgroundResource(R.drawable.backgroundrepeat);
		TableLayout table = (TableLayout)findViewById(R.id.TableLayout);
		table.setShrinkAllColumns(true);
	    table.setStretchAllColumns(true);
	    main.addView(getTopBar());
	    addLandscapeMenu(table);
	}
	
	//This method adds the downloaded magazines so the user can delete them
	private void addLandscapeMenu(TableLayout table)
	{
		if(magazinesDownloaded!=null)
		{
			TableRow row = null;
			// Each magazine takes two list entries, so the card count is half the list size; an
			// odd trailing entry is dropped by the integer division.
			int magazinesSize = magazinesDownloaded.size()/2;
			int originalMagsSize = magazinesDownloaded.size()/2;
			Boolean inflateTable = false;
			// Pad the count up to a multiple of 3 so every row is full
			if(magazinesSize%3==1)
				magazinesSize+=2;
			else if(magazinesSize%3==2)
				magazinesSize+=1;
			
			
			// With 4 magazines, 4%3 is 1, so the count is padded to 6 and builds two rows of
			// three; cells 4 and 5 become hidden placeholders.
			for(int i = 0;i<magazinesSize;i++)
			{
				if( (i==0) || (i%3)==0){
				    //create a new row to be added.
				    row = new TableRow(this);
				    row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				    table.addView(row);
				  }
				//creos un linear layout por cada row
				LinearLayout cell = new LinearLayout(this);
				cell.setOrientation(LinearLayout.VERTICAL);
			    
				cell.setPadding(Utilidades.convertDipToPixels(20, this), 0, Utilidades.convertDipToPixels(20, this), 0);
			    row.addView(cell);
			    
				/*Añade la imagen,el nombre y el boton de la revista*/
			    if(i>(originalMagsSize-1))
			    	inflateTable=true;
				// Once i passes the last real magazine, inflateTable stays true, because indices
				// only grow, so every remaining padded cell is built as a placeholder.
				addMag2Menu(i,cell,originalMagsSize,inflateTable);
			}
		}
		else
		{
			CharSequence text = "No hay magazines a eliminar";
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(this, text, duration);
			toast.show();
		}
	}
	
	//This method adds magazines header, one by one
	private void addMag2Menu(int index,LinearLayout cell,int originalMagsSize, Boolean inflateTable)
	{
		Typeface typeFaceBold = Typeface.createFromAsset(getAssets(), "fonts/ReplicaBold.otf");
		TextView price = new TextView(this);
		price.setTypeface(typeFaceBold);
		price.setText("FREE");
		// Price and the later size text are added at alpha 0, so they take up space in the cell
		// but show nothing.
		price.setAlpha(0);
		
		Typeface typeFaceRegular = Typeface.createFromAsset(getAssets(), "fonts/ReplicaRegular.otf");
		TextView title = new TextView(this); 
		title.setTypeface(typeFaceRegular);
		try
		{
			// For a placeholder index this get runs past the list and throws, so the cell falls
			// back to "NO TITLE", which is hidden afterwards anyway.
			title.setText(magazinesDownloaded.get(index*2));
		}
		catch(Exception e)
		{
			title.setText("NO TITLE");
		}
		
		title.setPadding(0, Utilidades.convertDipToPixels(4, this), 0,Utilidades.convertDipToPixels(10, this) );
		title.setTextColor(Utilidades.textColor);
			
		/*Añadimos la miniatura*/
		ImageView mini = new ImageView (this); 
		Bitmap bMap;
		try
		{
			// The cover is expected beside the extracted folder; a path "mags/issue1.zip" gives
			// "<external cache>/mags/issue1.png".
			String urlCover = removeExtention(magazinesDownloaded.get((index*2)+1)) + ".png";
			String currentfoldercover = this.getExternalCacheDir() + "/" + urlCover;
			File folder = new File(currentfoldercover);
			bMap =BitmapFactory.decodeFile(folder.getAbsolutePath());
			Bitmap myBitmap = Bitmap.createScaledBitmap(bMap, 1024, 768, false);
			mini.setImageBitmap(myBitmap);
		}
		catch(Exception e)
		{
			// Any exception while loading or scaling the cover, including placeholder indices past
			// the list, ends here and shows the bundled no-image drawable at the same 1024x768
			// size.
			bMap = BitmapFactory.decodeResource(getResources(), R.drawable.noimagefull);
			Bitmap bitmapOrg = Bitmap.createScaledBitmap(bMap,1024,768,false);
			mini.setImageBitmap(bitmapOrg);
		}
		mini.setAdjustViewBounds(true);
		    
		/*Añadimos un text view con el tamaño de la revista*/
		TextView progress = new TextView(this);
		progress.setTypeface(typeFaceRegular);
		progress.setText("0/100 MB");
		progress.setTextColor(Utilidades.textColor);
		progress.setAlpha(0);
		    
		    
		
		/*Añadimos los views al linear layout de cada item*/
		cell.addView(price);
		cell.addView(title);
		cell.addView(mini);
		cell.addView(progress);
		
		if(inflateTable==true)
		{
			title.setAlpha(0);
			mini.setAlpha(0);
		}
		else
		{
			// Only real cards are registered and made clickable, which keeps imageMags aligned
			// with magazine indices for selectAllMags.
			imageMags.add(mini);
			setDeleteProperties(mini,magazinesDownloaded.get(index*2));
		}
	}
	
	//This method sets the delete option to magazine that presses on screen
	private void setDeleteProperties(final ImageView image,final String mag)
	{
		image.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Selection is keyed by title text, so two magazines with the same title share one
				// selection state.
				if(selectedMags.contains(mag))
				{
					selectedMags.remove(mag);
					image.setBackgroundResource(R.drawable.deleteborderbackgroundunselected);
				}
				else
				{
					image.setBackgroundResource(R.drawable.deleteborderbackground);
					selectedMags.add(mag);
				}
			}
		});
	}
	
	
	//This method delete selected magazines 
	private void deleteSelectedMags()
	{
		for(int i=0;i<selectedMags.size();i++)
		{
			// The selected title is looked up in the flat list, and the entry after it is taken as
			// its zip path.
			int index = magazinesDownloaded.indexOf(selectedMags.get(i));
			//Primera entrada eliminamos el zip
			String mag2delete = removeExtention(magazinesDownloaded.get(index+1));
			String PATH_FILE = this.getExternalCacheDir() +"/" + mag2delete;
			
			File folder = new File(PATH_FILE);
			if (folder.exists()) {
				DeleteRecursive(folder);
				// Preferences are only changed when the folder existed on disk; a selection whose
				// folder is missing is skipped silently.
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			    SharedPreferences.Editor editor = settings.edit();
			    editor.putBoolean(magazinesDownloaded.get(index+1), false);		    
			    editor.remove(PATH_FILE).commit();
			    editor.remove(PATH_FILE+ "pages").commit();
			    
			    
			    // For "mags/issue1" the name is "issue1", so the version key becomes
			    // "issue1.zip_Version" and is reset to -1.
			    int lastSlashPos = mag2delete.lastIndexOf('/');
			    String nameZip = mag2delete.substring(lastSlashPos+1, mag2delete.length());
			    String magVersion = nameZip+".zip"+"_Version";
			   
			    editor.putInt(magVersion, -1);
				editor.commit();
			  
			
			    SharedPreferences.Editor editor2 = settings.edit();
				editor2.putBoolean("DeleteScreen", true);
			    editor2.commit();
			    
				// finish only requests the close, so the loop still goes on through the remaining
				// selections before the activity ends.
				this.finish();
			}			
		}
	}
	
	//This method selects all magazines 
	private void selectAllMags()
	{
		// Each card is flipped rather than forced on, so a card that was already selected becomes
		// unselected.
		for(int i=0;i<imageMags.size();i++)
		{
			ImageView mini = imageMags.get(i);
			String magName = magazinesDownloaded.get(i*2);
			if(selectedMags.contains(magName))
			{
				selectedMags.remove(magName);
				mini.setBackgroundResource(R.drawable.deleteborderbackgroundunselected);
			}
			else
			{
				mini.setBackgroundResource(R.drawable.deleteborderbackground);
				selectedMags.add(magName);
			}
		}
	}
	
	public RelativeLayout getTopBar(){
		
		RelativeLayout top = new RelativeLayout(this);
		top.setBackgroundColor(Utilidades.topColor);
		top.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,Utilidades.getTopBarHeight(this)));
		top.setAlpha(0.9f);
		
		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		
		// The button strip starts 370 dp to the left of the right edge of the screen, measured
		// from the width stored in _screenSize.
		buttons.setX(_screenSize.x - Utilidades.convertDipToPixels(220+150, this));
		top.addView(buttons);
		
		TextView prefs = new TextView(this);
		prefs.setText("Select All");
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/ReplicaRegular.otf");
		prefs.setTypeface(typeFace);
		prefs.setBackgroundResource(R.drawable.buttonback);
		prefs.setTextColor(Utilidades.textMenuColor);
		prefs.setGravity(Gravity.CENTER);
		prefs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectAllMags();
			}
		});
		buttons.addView(prefs);
	
		TextView remove = new TextView(this);
		remove.setText("Remove");
		remove.setTypeface(typeFace);
		remove.setBackgroundResource(R.drawable.buttonback);
		remove.setTextColor(Utilidades.textMenuColor);
		remove.setGravity(Gravity.CENTER);
		remove.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteSelectedMags();
			}
		});
		buttons.addView(remove);
		
		TextView cancel = new TextView(this);
		cancel.setText("Cancel");
		cancel.setTypeface(typeFace);
		cancel.setBackgroundResource(R.drawable.buttonback);
		cancel.setTextColor(Color.RED);
		cancel.setGravity(Gravity.CENTER);
			
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeleteMagsActivity.this.finish();
				
			}
		});
		
		buttons.addView(cancel);
		
		
		/*Si no se define ningun logo ponemos el texto del logo*/
		if(Utilidades.logoFrame==null)
		{
			// Used when Utilidades.logoFrame is null: the logo text is drawn instead of an image,
			// offset 70 dp from the left.
			TextView logoText = new TextView(this);
			
			logoText.setText(Utilidades.logoText);
			logoText.setTextColor(Utilidades.textColor);
			logoText.setX(Utilidades.convertDipToPixels(70, this));
			logoText.setTypeface(typeFace);
			logoText.setTextSize(25);
			top.setGravity(Gravity.CENTER_VERTICAL);
			top.addView(logoText);
			
		}
		else
		{
			/*Ponemos el logo que el cliente ha definido*/
			ImageView menuLogo = new ImageView(this);
			// The image logo is sized from logoFrame's x and y, each passed through
			// convertDipToPixels.
			menuLogo.setBackgroundResource(R.drawable.logo_menu);
			menuLogo.setLayoutParams(new LayoutParams(Utilidades.convertDipToPixels(Utilidades.logoFrame.x,this), Utilidades.convertDipToPixels(Utilidades.logoFrame.y,this)));
			menuLogo.setX(Utilidades.convertDipToPixels(70,this));
			top.setGravity(Gravity.CENTER_VERTICAL);
			top.addView(menuLogo);
		}
		
		return top;
	}
	
	private Point getSizeScreen()
	{
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}
	
	/**
	 * Drops the last extension from the final path element and keeps the parent, so "a/b/mag.zip"
	 * becomes "a/b/mag"; an existing directory is returned unchanged.
	 */
	private static String removeExtention(String filePath) {
	    File f = new File(filePath);

	    // if it's a directory, don't remove the extention
	    if (f.isDirectory()) return filePath;

	    String name = f.getName();

	    // Now we know it's a file - don't need to do any special hidden
	    // checking or contains() checking because of:
	    final int lastPeriodPos = name.lastIndexOf('.');
	    // Position -1 means there is no dot, and 0 means a leading dot as in ".hidden"; both
	    // return the path as given.
	    if (lastPeriodPos <= 0)
	    {
	        // No period after first character - return name as it was passed in
	        return filePath;
	    }
	    else
	    {
	        // Remove the last period and everything after it
	        File renamed = new File(f.getParent(), name.substring(0, lastPeriodPos));
	        return renamed.getPath();
	    }
	}
	
	/**
	 * A path that is not a directory is left alone; for a directory, files are deleted,
	 * subdirectories are handled by recursion, and then the directory itself is removed.
	 */
	void DeleteRecursive(File dir)
	{
	    if (dir.isDirectory())
	    {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++)
	        {
	        	File temp = new File(dir, children[i]);
	            if(temp.isDirectory())
	            {
	                DeleteRecursive(temp);
	            }
	            else
	            {
	                boolean b = temp.delete();
	                if(b == false)
	                {
	                	Log.d("DeleteRecursive", "DELETE FAIL");
	                }
	            }
	        }
	        // This delete only succeeds when every child was removed; a failed file delete is
	        // logged, but the result here is not checked.
	        dir.delete();
	    }
	}

}
