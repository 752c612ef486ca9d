/*
 * Hosts a full-screen OpenGL game. onCreate sets up the window, asks the subclass for its Engine,
 * resources and first Scene, and starts a Render on a GLSurfaceView plus a GameThread and a
 * TaskThread. The current scene goes to the renderer and to both threads together, on creation and
 * through setScene, while touches go to a TouchHolder and the SceneManager singleton. An
 * off-screen EditText takes soft-keyboard input and forwards its text and cursor to the
 * SceneManager. Texture and bitmap calls delegate to shared holder singletons, and onDestroy stops
 * both threads before emptying them.
 */
package com.galtalix.afgl;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.galtalix.afgl.anime.Anime;
import com.galtalix.afgl.engine.Engine;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.Scene;
import com.galtalix.afgl.helpers.Task;
import com.galtalix.afgl.interfaces.IGLSurfaceView;
import com.galtalix.afgl.textures.BitmapHolder;
import com.galtalix.afgl.textures.Texture;
import com.galtalix.afgl.textures.TextureHolder;
import com.galtalix.afgl.transitions.BaseTransition;
import com.galtalix.afgl.transitions.TransitionAlpha;
import com.galtalix.afgl.views.SceneManager;
import com.galtalix.afgl.views.SceneView;
import com.galtalix.common_utils.SystemBarDispatcher;
import com.galtalix.libserver.AFServerLib;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public abstract class BaseGameActivity extends BaseActivity implements IGLSurfaceView, View.OnTouchListener
{
	// ===========================================================
    // Public
    // ===========================================================
	public boolean	keyboardTouchHiding = true;
	/**
	 * When true, the hidden edit field consumes the back key and routes it to
	 * SceneManager.keyboardOnBack instead of passing it on to the keyboard.
	 */
	public boolean	finishOnKeyboardBack = false;
	
	/**
	 * Off-screen field that is the soft keyboard's input target; it holds at most 14 characters.
	 */
	public EditText	edit;
	
	// ===========================================================
    // Protected
    // ===========================================================
	
	protected GLSurfaceView	surface;
	protected Render		render;
	protected Engine		engine;
	protected TaskThread	taskThread;
	protected GameThread	gameThread;
		
	// ===========================================================
    // Private
    // ===========================================================
	
	private static BaseGameActivity	instance;
	/**
	 * Last known surface size in pixels, seeded from the display metrics and updated by the
	 * surface's onMeasure.
	 */
	private int				parentWidth;
	private int				parentHeight;
	private TouchHolder		touchHolder;
	private BaseTransition 	transition;
	private SceneView 		scene;

	private InputMethodManager imm;
	/**
	 * Time in ms of the last showKeyboard call, used for the 500 ms grace period in onTouch.
	 */
	private long	lastTryShowKeyboardTime;
	/**
	 * Forwards every edit change to SceneManager; setEditText detaches it during changes made from
	 * code.
	 */
	private TextWatcher	watcher;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// requestFeature must run before any content view is set, which happens further down at
		// setContentView.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    transition = new TransitionAlpha(300);
	    
	    imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    
	    // Set before onLoadEngine, onLoadResources and onLoadScene, so those subclass hooks can
	    // already use getInstance.
	    instance = this;
	    
	    SceneManager.getInstance().initialize(this);
	    
	    engine = onLoadEngine();
	    
	    if ( Engine.tracing )
	    	android.os.Debug.startMethodTracing( "" + getBaseContext().getPackageName() );
	    
	    DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		parentWidth = dm.widthPixels;
		parentHeight = dm.heightPixels;
		
        // Engine gets the full display size before onLoadResources runs; onMeasure may replace it
        // later.
        Engine.acceptScreen( parentWidth, parentHeight );
		
		touchHolder = new TouchHolder();
	    
	    onLoadResources();
		
	    // Create the GL surface and set it as the content of our Activity
        render = new Render(this);
        
        surface = new GLSurfaceView (this)
		{
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
			{
				boolean inverted = false;
				
				int pw = MeasureSpec.getSize(widthMeasureSpec);
				int ph = MeasureSpec.getSize(heightMeasureSpec);
		        
		        // A measure whose orientation disagrees with the stored size is passed through
		        // unchanged. Example: with 1280x720 stored, a 720x1280 measure is ignored, while a
		        // 1280x672 measure updates the stored size and calls Engine.acceptScreen(1280,
		        // 672).
		        if ( (pw > ph) != (parentWidth > parentHeight) )
		        	inverted = true;
		        
		        if ( inverted )
		        {
		        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		        	return;
		        }

		        if ( pw != parentWidth || ph != parentHeight )
		        {
		        	parentWidth = pw;
		        	parentHeight = ph;
		        	Engine.acceptScreen( parentWidth, parentHeight );
		        }
		        
		        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		};
        surface.setOnTouchListener(this);
        // Asks GLSurfaceView for a config without a depth buffer.
        surface.setEGLConfigChooser(false);
		try {
			// Not available on older API levels
			surface.setPreserveEGLContextOnPause(true);
		} catch (NoSuchMethodError e) {
		}
    	surface.setRenderer(render);
        setContentView(surface);
        
        if ( Engine.dispatchSystemBar )
	    	SystemBarDispatcher.Register(surface);
        
        // Both threads are running before onLoadScene, so the first scene can be handed to them
        // right below.
        gameThread = new GameThread();
    	gameThread.start();

    	taskThread = new TaskThread();
    	taskThread.start();
    	
        // The holder is a process-wide singleton, so it is emptied before the new scene loads
        // textures into it.
        TextureHolder.getInstance().releaseAll();
	    
	    Scene scene = onLoadScene();
	    
	    if ( scene != null )
	    {
	    	// set to instant
	    	render.setScene(scene, new TransitionAlpha(0));
	    	// onLoadScene must return a SceneView or null, since the result is cast here. Null
	    	// leaves the render and both threads without a scene until setScene is called.
	    	this.scene = (SceneView)scene;
	    	
			gameThread.setScene((SceneView)scene);
			taskThread.setScene(scene);
	    }
	    
	    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        
        watcher = new TextWatcher()
        {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Each change, typed or deleted, sends the full text and the cursor index to the
				// scene manager.
				SceneManager.getInstance().onEditTextChanged( BaseGameActivity.this.edit.getText().toString(), BaseGameActivity.this.edit.getSelectionStart() );
			}
		};
	    
		edit = new EditText(this)
		{
			private long lastKeyEventTime;
			
			@Override
	        public boolean dispatchKeyEventPreIme (KeyEvent event) {
	            
			    // With finishOnKeyboardBack set, key events are examined at most once per 500 ms.
			    // Any key resets that window, so a back press within 500 ms of an earlier key
			    // event falls through to the default handling.
			    if (finishOnKeyboardBack)
	            	if ((System.currentTimeMillis() - lastKeyEventTime) > 500)
	            	{
	            		lastKeyEventTime = System.currentTimeMillis();
	            		
	            		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) 
	            		{
	            			SceneManager.getInstance().keyboardOnBack();
	            			return true;
			            }
	            	}
	            
	            return super.dispatchKeyEventPreIme(event);
	        }
		};
		
		edit.addTextChangedListener(watcher);
		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		if (AFServerLib.isKindleFire()) {
			edit.setImeOptions(EditorInfo.IME_ACTION_SEND);
		}
		// The length filter caps text at 14 characters.
		edit.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
		FrameLayout.LayoutParams editParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.TOP);
		// Negative margins place the field outside the visible area while it stays in the layout
		// as the keyboard target.
		editParams.setMargins(-1000, -1000, 0, 0);
		addContentView(edit, editParams);
	}
	
	/**
	 * Unlike BaseMenuActivity.exitGame, this only finishes the activity and leaves the process
	 * running.
	 */
	public void exit()
	{
		if ( AFServerLib.getInstance() != null )
			AFServerLib.getInstance().close();
		finish();
	}
	
	public abstract Engine onLoadEngine();
	
	public abstract Scene onLoadScene();
	
	public void onLoadResources()
	{
		
	}
	
	public void onLoadResources(GL10 gl)
	{
    	
	};
	
	/**
	 * Switches using the transition from setTransition, a 300 ms alpha by default, and keeps the
	 * render and both threads on the same scene.
	 */
	public void setScene( SceneView scene )
	{
		this.scene = scene;
		render.setScene( scene, transition );
		gameThread.setScene(scene);
		taskThread.setScene(scene);
	}
	
	public void setTransition( BaseTransition transition )
	{
		this.transition = transition;
	}
	
	/**
	 * Gives the dialog scene to the render and the game thread; dismissDialog clears it only on
	 * the render.
	 */
	public void showDialog( SceneView dialogScene )
	{
		render.setDialogScene(dialogScene);
		gameThread.setDialogScene(dialogScene);
	}
	
	public void dismissDialog()
	{
		render.setDialogScene(null);
	}
	
	public Scene getScene()
	{
		return scene;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		gameThread.onFocusChange(hasFocus);
		taskThread.onFocusChange(hasFocus);
	}
	
	@Override
	public void onGLCreated(GL10 gl)
	{

	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// The touch holder sees each event before the scene manager does.
		touchHolder.onTouch( event );
		SceneManager.getInstance().onTouch(event);
		
		// Hide the keyboard unless it was requested just now
		if (keyboardTouchHiding) {
			if (System.currentTimeMillis() - lastTryShowKeyboardTime > 500)
				hideKeyboard();
		}

		try {
			// Sleeping 16 ms on the main thread limits touch intake to about one event per frame
			// at 60 fps. Returning true consumes every event.
			Thread.sleep(16);
		} catch (InterruptedException ext) {
			Debug.print(ext);
		}
		
		return true;
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (SceneManager.getInstance().onKeyDown(keyCode, event))
			return true;
		else
			return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onBackPressed() {
		// Back goes to the scene manager with a null event and super is not called, so back never
		// finishes the activity by itself. Scene key handlers must therefore accept a null event.
		SceneManager.getInstance().onKeyDown(KeyEvent.KEYCODE_BACK, null );
	}
	
	public void addTouchArea( Entity sprite )
	{
		touchHolder.addTouchArea(sprite);
	}
	
	public void removeTouchArea( Entity sprite )
	{
		touchHolder.removeTouchArea(sprite);
	}
	
	@Deprecated
	public Texture loadTexture( String asset )
	{
	    return TextureHolder.getInstance().loadTexture(this, asset);
	}
	
	@Deprecated
	public Texture loadTexture( int resource )
	{
		return TextureHolder.getInstance().loadTexture(this, resource);
	}

	public void releaseTexture( String asset )
	{
		TextureHolder.getInstance().releaseTexture(asset);
	}
	
	public void releaseTexture( int resource )
	{
		TextureHolder.getInstance().releaseTexture(resource);
	}
	
	public Texture loadTextureNative( String asset )
	{
	    return TextureHolder.getInstance().loadTextureNative(this, asset);
	}

	public Texture loadTextureNative( InputStream resStream, String assetName) {
		return TextureHolder.getInstance().loadTextureNative(this, resStream, assetName);
	}
	
	public Texture loadTextureNative( int resource )
	{
		return TextureHolder.getInstance().loadTextureNative(this, resource);
	}
	
	public Texture loadTextureNative( Bitmap bitmap )
	{
		return TextureHolder.getInstance().loadTextureNative(bitmap);
	}
	
	public void releaseTexture( Texture texture )
	{
		TextureHolder.getInstance().releaseTexture(texture);
	}
	
	public Bitmap loadBitmap( String asset )
	{
		return TextureHolder.getInstance().loadBitmap(this, asset);
	}
	
	public Bitmap loadBitmapFromStream( InputStream resStream, String assetName )
	{
		return TextureHolder.getInstance().loadBitmap(this, resStream, assetName);
	}

	public TextureHolder getTextureHolder()
	{
		return TextureHolder.getInstance();
	}
	
	public TouchHolder getTouchHolder()
	{
		return touchHolder;
	}
	
	public void addTask( Task task )
	{
		// Tasks added before onCreate creates the task thread are dropped.
		if ( taskThread != null )
			taskThread.addTask(task);
	}
	
	public GameThread getGameThread()
	{
		return gameThread;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		hideKeyboard();
		
		// Both threads are stopped and waited for before the texture and bitmap holders are
		// released, so neither thread runs while they are emptied.
		gameThread.requestExitAndWait();
		taskThread.requestExitAndWait();
		
		TextureHolder.getInstance().releaseAll();
		BitmapHolder.get().releaseAll();
		
		if ( Engine.tracing )
			android.os.Debug.stopMethodTracing();
		
		System.gc();
	}
	
	public void loadScene( SceneView scene )
	{
		SceneManager.getInstance().loadScene(scene);
	}
	
	public void unloadScene( Class<? extends SceneView> scene )
	{
		SceneManager.getInstance().unloadScene(scene);
	}
	
	public void unloadScene( SceneView scene )
	{
		SceneManager.getInstance().unloadScene(scene);
	}
	
	public static BaseGameActivity getInstance()
	{
		// Returns the most recently created activity; onDestroy does not clear it.
		return instance;
	}
	
	@Override
	protected void onPause()
	{
		SceneManager.getInstance().pause();
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		SceneManager.getInstance().resume();
		super.onResume();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	public void showKeyboard()
	{
		// Recorded before the request so that touches within the next 500 ms do not hide the
		// keyboard again.
		lastTryShowKeyboardTime = System.currentTimeMillis();
		imm.showSoftInput(edit, 0);
	}
	
	public void hideKeyboard()
	{
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}
	
	public void setEditText(String text, int cursorPosition)
	{
		// The watcher is detached so that setting text does not echo back to SceneManager. The
		// length filter also applies to setText, so the cursor must lie within the filtered text:
		// setting 20 characters with cursor 20 keeps 14, and setSelection(20) then throws
		// IndexOutOfBoundsException.
		edit.removeTextChangedListener(watcher);
		edit.setText(text);
		edit.addTextChangedListener(watcher);
		edit.setSelection(cursorPosition, cursorPosition);
	}
	
	public void setRenderLocked( boolean value )
	{
		render.setLocked(value);
	}
	
	public void addGameAnime( Anime anime )
	{
		gameThread.addGameAnime(anime);
	}
	
	public void addGameAnimes( Anime... anime )
	{
		for (Anime item : anime) {
			addGameAnime(item);
		}
	}

    /**
     * Opens pName, parsed as a URI, with ACTION_VIEW; when no activity can handle it, nothing
     * happens.
     */
    public void OpenPackageDetailIntent(String pName){
        try {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(pName));
            startActivity(viewIntent);
        } catch (ActivityNotFoundException exception) {
            // skip
        }
    }
}
