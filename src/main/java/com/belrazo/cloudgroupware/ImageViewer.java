/*
 * Shows a swipeable set of server images described by a pipe-separated "imgParam" extra. onCreate
 * builds one ImageViewerFragment per image path, binds them to a TouchViewPager through
 * ImagePagerAdapter, and shows a "page / total" label. pagingText and pageCount are static so that
 * updatePageIndicator can refresh the label without an instance. Opening the viewer also sets
 * isNeedCheckLock to "0".
 */
package com.belrazo.cloudgroupware;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.bridge.AppUtil;

import app.viewer.ImageViewerFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ImageViewer extends FragmentActivity {
	private static Context context;
	public int currentPage = 0;   	
 	private static int pageCount; 
 	static TextView pagingText;
    static List<Fragment> fragments ;  	
 	public static Bitmap[] bitmaps;
    private String baseUrl;
    ImagePagerAdapter pagerAdapter;  
  
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
 	        super.onConfigurationChanged(newConfig);   

	}
	/** Called when the activity is first created. */
	@Override  
	public void onCreate(Bundle savedInstanceState) { 
 	        super.onCreate(savedInstanceState);
 	        setContentView(R.layout.pager);
 	        Bundle bundle = getIntent().getExtras();
    		String params = bundle.getString("imgParam");
 	        baseUrl = AppUtil.getServerUrl(this, false); 
		 		List<Fragment> fragments = buildFragments(params);
		 		
			    // initialise the pager adapter
			    pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), fragments);
			
			    // bind the pager adapter to the pager
			    TouchViewPager pager = findViewById(R.id.viewpager);
			    pager.setAdapter(pagerAdapter);
			    currentPage = pager.getCurrentItem();
   		    pagingText = findViewById(R.id.paging);
 		    pagingText.setText(String.valueOf(currentPage + 1) + " / " +  String.valueOf(pageCount));
 		    AppUtil.putPref(ImageViewer.this, "isNeedCheckLock", "0");
 	} 
	private List<Fragment> buildFragments(String params) { 
			// Fragments are built and ImageViewInit is set to "1" inside this block; when the
			// block is skipped, the static list from an earlier build is returned.
			if (AppUtil.getStringPref(this, "ImageViewInit") !="1") { 
				    fragments = new ArrayList<Fragment>();
				    // The first segment is skipped. For "x|a/b c.jpg|d.jpg", pageCount is 2 and
				    // the entries become baseUrl + "a/b+c.jpg|0" and baseUrl + "d.jpg|1". URL
				    // encoding turns the space into "+", and "/", "{" and "}" are restored after
				    // encoding.
				    String[] paramData = params.split("\\|"); 
				    pageCount = paramData.length - 1;
				    // One bitmap slot per page, indexed by the "|index" suffix given to each
				    // fragment.
				    bitmaps = new Bitmap[paramData.length - 1]; 
				    for (int i = 1; i < paramData.length; i++) {
				    	try {
							paramData[i] = baseUrl + URLEncoder.encode(new String(paramData[i].trim().getBytes("UTF-8"))).replaceAll("%2F", "/").replaceAll("%7B", "{").replaceAll("%7D", "}") + "|" + String.valueOf(i -1);
						} catch (UnsupportedEncodingException e) {
							// If encoding fails, the untouched path is used with the same index
							// suffix.
							paramData[i] =  baseUrl + paramData[i] + "|" + String.valueOf(i -1);
						}
						Fragment fragment = ImageViewerFragment.newInstance(paramData[i]);
						fragments.add(fragment);
				    }  
				    AppUtil.putPref(ImageViewer.this, "ImageViewInit", "1");
			 } 
			 return fragments; 
	}  		 
	@Override
	protected void onDestroy() 	{
			super.onDestroy(); 
	}     
	public static void setContext(Context context) { 
		    ImageViewer.context = context ;
	}
 	/**
 	 * Writes index exactly as given, whereas onCreate adds 1 to the zero-based current item.
 	 */
 	public static void updatePageIndicator(int index) {
			pagingText.setText(String.valueOf(index) + " / " + String.valueOf(pageCount));
    } 	
}
