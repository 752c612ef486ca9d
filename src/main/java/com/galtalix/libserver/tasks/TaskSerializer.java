/*
 * Keeps failed task requests on disk and replays them later. storeTask tags the task's input
 * Bundle with the task class name and writes it as a marshalled Parcel into its own randomly named
 * file under a cache subdirectory. runStoredTasks reads each file back, swaps the tag for a
 * from-store flag, rebuilds the task by reflection through its Context-only constructor, executes
 * it and deletes the file.
 */
package com.galtalix.libserver.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.UUID;

public class TaskSerializer {
	private final static String DIRECTORY = "stored_requests";
	private final static String EXTRA_CLASS_NAME = "classNameForParcel";
	/**
	 * This bundle flag is set on every replayed request, and tasks read it through
	 * isTaskFromCache.
	 */
	public final static String TASK_FROM_STORE = "taskFromStroreNoResponse";
	public static <T extends Task> void storeTask(Context context, T task, Bundle b) {
		storeTask(context, task.getClass(), b);
	}
	
	public static <T extends Task> void storeTask(Context context, Class<T> task, Bundle b) {

		File dir = new File(context.getCacheDir(), DIRECTORY);
		dir.mkdirs();
		
		// A random UUID name gives each stored request its own file, so several failures do not
		// overwrite each other.
		File file = new File(dir, UUID.randomUUID().toString());
		try (FileOutputStream fos = new FileOutputStream(file)) {
						
			// The class name is written into the caller's own bundle, so that bundle keeps the
			// entry after this call.
			b.putString(EXTRA_CLASS_NAME, task.getName());

			Parcel p = Parcel.obtain();
			p.writeBundle(b);
			byte[] data = p.marshall();
					
			fos.write(data);			

			fos.flush();
			fos.close();

		} catch (Exception e) {
			e.printStackTrace(); 
			// no partial file is left to break the replay
			file.delete();
		}
	}
	
	@SuppressWarnings("unchecked")
	public static void runStoredTasks(Context context) {
		try {
			File dir = new File(context.getCacheDir(), DIRECTORY);
			File[] children = dir.listFiles();
			
			// listFiles returns null when the directory does not exist yet, which means nothing
			// has been stored.
			if (children == null) {
				return;
			}
			
			byte buf[] = new byte[512];
			
	        for (File file : children) {
	        	try {
		        	FileInputStream fin = new FileInputStream(file);
		        	ByteArrayOutputStream data = new ByteArrayOutputStream();
		        	// Reads the whole file into memory in chunks of up to 512 bytes.
		        	while(true) {
		        		int cnt = fin.read(buf);
		        		if (cnt == -1) {
		        			break;
		        		}
		        		data.write(buf, 0, cnt);
		        	}
		    		fin.close();
	    		
		    		Parcel p = Parcel.obtain();	    		
		    		p.unmarshall(data.toByteArray(), 0, data.size());
		    		// unmarshall leaves the position at the end of the data, so it is reset to the
		    		// start before the bundle is read.
		    		p.setDataPosition(0);
	    		
		    		Bundle b = p.readBundle();	    		
	    		
		    		String className = b.getString(EXTRA_CLASS_NAME);
		    		b.remove(EXTRA_CLASS_NAME);
		    		// The class tag is removed and the store flag added, so the task sees its
		    		// first-run bundle plus the flag.
		    		b.putBoolean(TASK_FROM_STORE, true);
		    		Class<? extends Task> taskClass = (Class<? extends Task>) Class.forName(className);
		    		// A replayable task class must declare a constructor taking just a Context, as
		    		// PostFeedback and PurchasePackageTask do.
		    		Constructor<? extends Task> constr = taskClass.getDeclaredConstructor(Context.class);
		    		constr.setAccessible(false);
		    		Task<Bundle, Object, Object> task = constr.newInstance(context);
		    		task.execute(new Bundle[]{b});
	    		
		    		// The file is deleted once the task has been started, not when it finishes, so
		    		// a task that fails again is retried only if it stores itself anew.
		    		file.delete();
	        	} catch (Exception e) {
	        		// a file that cannot be read back or run is dropped, and the others still run
	        		e.printStackTrace();
	        		file.delete();
	        	}
	        }			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
