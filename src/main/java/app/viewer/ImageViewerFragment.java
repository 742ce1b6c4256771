/*
 * Shows one image in a zoomable view. The only argument is a string of the form url|index. The
 * index selects a slot in the shared ImageViewer.bitmaps array, and the image is downloaded and
 * decoded only when that slot is empty. The result is stored back in the slot, so later views of
 * the same index reuse it.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.bridge.Logger;

import com.belrazo.cloudgroupware.ImageViewer;
import com.belrazo.cloudgroupware.R;
import com.belrazo.cloudgroupware.Util.ZoomImageView;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageViewerFragment extends Fragment {

	/**
	 * Returns null when connecting, reading or decoding fails, because every exception is caught
	 * and printed here.
	 */
	private Bitmap downloadBitmap(String url)
	{
		Bitmap bitmap = null;
	    
		try {
			
	        URL aURL = new URL(url);
	        URLConnection conn = aURL.openConnection();
	        conn.connect();
	        // URLConnection reports -1 when the server sends no length, so such responses are
	        // never downsampled.
	        int length = conn.getContentLength();
	        // Buffer the response
	        BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
	        
	        BitmapFactory.Options bmpOpt = new BitmapFactory.Options();
	        bmpOpt.inTempStorage = new byte[16 * 1024];
	        
	        // downsample large images
	        if (length > 999999)
	        	bmpOpt.inSampleSize = 4;
	        
	        // With inSampleSize 4, a 1,200,000-byte response is decoded at a quarter of its width
	        // and height, which is about a sixteenth of the pixels. decodeStream returns null when
	        // the data is not an image.
	        bitmap = BitmapFactory.decodeStream(is, null, bmpOpt);
	        is.close();
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	        
	    }
	    
		return bitmap;
	}
	
	/**
	 * Stores the url|index string in the arguments bundle under the same key that onCreateView
	 * reads, so the string survives re-creation of the fragment.
	 */
	public static final ImageViewerFragment newInstance(String message)
    {
       ImageViewerFragment f = new ImageViewerFragment();
       Bundle bundle = new Bundle(1);
       bundle.putString("EXTRA_MESSAGE", message);
       f.setArguments(bundle);
       return f;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        String message = requireArguments().getString("EXTRA_MESSAGE");
        
        // The message is split on a literal pipe, and a message with no pipe throws
        // ArrayIndexOutOfBoundsException here. For example, "pic|3" gives url "pic" and id "3".
        String id = message.split("\\|")[1];
        String url = message.split("\\|")[0];
        
		View view = inflater.inflate(R.layout.imageviewer, container, false);
		
		ZoomImageView iView = view.findViewById(R.id.viewer);

		// Tags the view with its index, for example image#3.
		iView.setTag("image#" + id);
		
		Bitmap bitmap;
		
		// downloaded images are cached by index
		if (ImageViewer.bitmaps[Integer.valueOf(id)] == null)
		{
			Logger.logInfo("url: " + url);
			
			// The id must parse as an integer inside the bounds of ImageViewer.bitmaps; otherwise
			// NumberFormatException or ArrayIndexOutOfBoundsException is thrown.
			bitmap = downloadBitmap(url);
			// A failed download stores null, so the slot stays empty and the next view of this
			// index downloads the image again.
			ImageViewer.bitmaps[Integer.valueOf(id)] = bitmap;
		}
		else
			bitmap = ImageViewer.bitmaps[Integer.valueOf(id)];
		
		iView.setImageBitmap(null);
		iView.setImageBitmap(bitmap);
		
    	return view;
    }


}
