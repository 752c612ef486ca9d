/*
 * Keeps banner images as files in one directory and decodes them into drawables and composed
 * bitmaps. Each file is named by the lowercase hex of the image URL's String.hashCode, so URLs
 * with equal hashes share one file. contains, getSize and deleteFile take that key directly, while
 * getDrawable, getShelfThumbnail and getThumbnail take the URL and derive the key. Read and decode
 * failures are swallowed, and callers see them as a null result.
 */
package com.galtalix.market.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.galtalix.libserver.AFServerLib;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BannerImagesStore {
   	
	private File dir;
		
	/**
	 * Creates the directory and any missing parents.
	 */
	public BannerImagesStore(File dir) {
		this.dir = dir;
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
	
	/**
	 * File.list returns null when the path is not a readable directory.
	 */
	public String[] getFiles() {
	   return dir.list(null);
	}
	
	/**
	 * Takes the file key, not the URL.
	 */
	public void deleteFile(String key) {
	   File file = new File(dir, key);
	   file.delete();
	}
	
	/**
	 * Returns null when there is no file or decoding throws; bounds are the intrinsic size passed
	 * through AFServerLib.SCALE.
	 */
	public Drawable getDrawable(String url) {
		String key = Integer.toHexString (url.hashCode() );
		File bitmapFile = new File(dir, key);
		Drawable image = null;
		if (bitmapFile.exists()) {
		   InputStream is = null;
		   try {
		      is = new FileInputStream(bitmapFile);
   			image = Drawable.createFromStream(is, key);
   			image.setBounds(0, 0, AFServerLib.SCALE(image.getIntrinsicWidth()), AFServerLib.SCALE(image.getIntrinsicHeight()));
		   } catch (Throwable th) {
		   } finally {
		      IOUtils.closeQuietly(is);
		   }
		}
		
		return image;
	}
	
	/**
	 * Copies byte by byte through a buffer and closes the stream on both the normal and the
	 * failing write path.
	 */
	public static byte[] convertInputStreamToByteArray (InputStream inputStream) throws IOException {
	   BufferedInputStream bis = new BufferedInputStream(inputStream);
	   ByteArrayOutputStream buf = new ByteArrayOutputStream();
	   int result = bis.read();
	   while(result != -1) {
	     byte b = (byte)result;
	     try {
	      buf.write(b);
	      result = bis.read();
	     } catch (Throwable th) {
	      bis.close();
	      throw th;
	     }
	  }
	  bis.close();
	  return buf.toByteArray();
	} 
			        
	/**
	 * Builds a 142-pixel square: the image is trimmed by 3% and drawn into the inset area from 7
	 * to 133. For a 200-pixel-wide image, left = top = (int)(200 * 0.03) = 6, so source columns 6
	 * to 194 are used. Top is derived from the width, so tall images lose the same number of rows
	 * as columns. The mask is then drawn in DST_OUT mode, which clears the image where the mask is
	 * opaque. The frame is drawn over everything. Both the mask and the frame are read from their
	 * top-left 142-pixel square.
	 */
	public Bitmap getShelfThumbnail(Bitmap frame, Bitmap mask, String imagePath) {
		   Bitmap thumbnail = null; 
		   if (imagePath != null) {
		      Bitmap bitmap = null;  
		      File bitmapFile = new File(dir, Integer.toHexString (imagePath.hashCode()));
		      if(bitmapFile.exists()) {
		         InputStream is = null;
		         try {
		            is = new FileInputStream(bitmapFile);
    			   
    	            bitmap = BitmapFactory.decodeStream(is);	   
    	         } catch (Throwable th) {	         
    	         } finally {
    	            IOUtils.closeQuietly(is);
    	         }	
		      }
		      
		      if(bitmap == null) {
		         // Null for a null path, a missing file or an undecodable file.
		         return thumbnail;
		      }
		      Rect source;
            Rect dist;
            Paint paint;
            
            float paddingLogo = 0.03f;
            int left =  (int) (bitmap.getWidth() * paddingLogo);
            int top =  (int) (bitmap.getWidth() * paddingLogo);
            int size = 142;
            thumbnail = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas thumbnailCanvas = new Canvas(thumbnail);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            source = new Rect(left, top, bitmap.getWidth() - left, bitmap.getHeight() - top) ;
            dist = new Rect(7, 7, size - 9, size - 9);
         
            thumbnailCanvas.drawBitmap(bitmap, source, dist, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
         
            source = new Rect(0, 0, size, size);
            dist = new Rect(0, 0, size, size);
            thumbnailCanvas.drawBitmap(mask, source, dist, paint);
         
            paint.setXfermode(null);
            source = new Rect(0, 0, size, size);
            dist = new Rect(0, 0, size, size);
            thumbnailCanvas.drawBitmap(frame, source, dist, paint);
            // Only the decoded source is recycled; the caller owns the result, while frame and
            // mask stay untouched.
            bitmap.recycle();
		   }
					
			return thumbnail;
	}  
		
	/**
	 * A null ad gives null, the same as an ad without a cached thumbnail.
	 */
	public Bitmap getShelfThumbnail(Bitmap frame, Bitmap mask, Ads adContent) {
	   Bitmap thumbnail = null;
	   if(adContent != null) {
		   thumbnail = getShelfThumbnail(frame, mask, adContent.path_thumbnail);				
	   }
		return thumbnail;
	}
		
	  
	/**
	 * Returns the image with a fading mirror of its bottom half beneath it. Halves use integer
	 * division: a 100 by 81 image gives a 40-row reflection taken from row 40, for a result 121
	 * rows high. An image one pixel high makes height / 2 zero, which createBitmap rejects.
	 */
	public Bitmap getThumbnail(String imagePath) {
	   Bitmap thumbnail = null; 
	   if (imagePath != null) {
	      Bitmap bitmap = null;  
	      File bitmapFile = new File(dir, Integer.toHexString (imagePath.hashCode()));
	      if(bitmapFile.exists()) {
	         InputStream is = null;
	         try {
	            is = new FileInputStream(bitmapFile);
			   
	            bitmap = BitmapFactory.decodeStream(is);	   
	         } catch (Throwable th) {	         
	         } finally {
	            IOUtils.closeQuietly(is);
	         }	
	      }
	      
	      if(bitmap == null) {
	         return thumbnail;
	      }
	      
			int width, height;

			width = bitmap.getWidth();
			height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			// invert the Bitmap
			matrix.preScale(1, -1);

			// create the reflection bitmap
			Bitmap reflectionBitmap = Bitmap.createBitmap(bitmap, 0, height / 2, width, height / 2, matrix, false);
			// create the final bitmap, the same width, one and a half times the height
			thumbnail = Bitmap.createBitmap(width, (height / 2) + height, Bitmap.Config.ARGB_8888);
			// put it in a canvas for modification
			Canvas canvas = new Canvas(thumbnail);
			// draw original image on top
			canvas.drawBitmap(bitmap, 0, 0, null);
			// draw black rect as background for reflection
			Paint defaultPaint = new Paint();
			canvas.drawRect(0, height, width, height, defaultPaint);
			// draw the bitmap in the canvas below the original
			canvas.drawBitmap(reflectionBitmap, 0, height, null);
			// Do the pixel processing necessary to make the reflection fade

			Paint paint = new Paint();
			// The gradient runs from alpha 0x70 at the top of the reflection to fully transparent
			// at the bottom; with DST_IN the reflection keeps only that much of its own alpha.
			LinearGradient shader = new LinearGradient(0, bitmap.getHeight(), 0, thumbnail.getHeight(), 0x70ffffff, 0x00ffffff, 
				Shader.TileMode.CLAMP);
			paint.setShader(shader);
			// Set the Transfer mode to be porter duff and destination in
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			// Draw a rectangel using the paint with our linear gradient
			canvas.drawRect(0, height, width, thumbnail.getHeight(), paint);
			// Both intermediates are recycled, leaving only the returned bitmap alive.
			bitmap.recycle();
			reflectionBitmap.recycle();
		}
		
		return thumbnail;
	}
   
	/** check if cache contains this image*/
	public boolean contains(String key) {
		// A zero-length file counts as absent, so an empty leftover file is fetched again.
		try {
			File bitmapFile = new File(dir, key);
			return bitmapFile.exists() && bitmapFile.length() > 0;
		} catch (Exception exe) {
		}
		
		return false;
	}
	
	/**
	 * Takes the key; File.length reports 0 for a missing file.
	 */
	public long getSize(String key) {
		File bitmapFile = new File(dir, key);
		return bitmapFile.length();
	}
	
	/**
	 * Wraps a stream so skip keeps going until n bytes are skipped or the stream ends, instead of
	 * stopping early.
	 */
	public class PatchInputStream extends FilterInputStream {
		public PatchInputStream(InputStream in) {
			super(in);
		}
		
		@Override
		public long skip(long n) throws IOException {
			long m = 0L;
	        while (m < n) {
	            // When the inner skip makes no progress, one byte is read: a byte counts as one
	            // skipped, and -1 ends the loop. For example, with n = 10, inner skips of 4, then
	            // 0 with a byte read, leave m at 5 and the loop continues.
	            long _m = in.skip(n-m);
	            if (_m == 0L) {
	                // skip made no progress: read one byte to detect end of stream
	                int b = read();
	                if (b < 0) break;
	                _m = 1L;
	            }
	            m += _m;
	        }
	        return m;
		}
		
	}
}
