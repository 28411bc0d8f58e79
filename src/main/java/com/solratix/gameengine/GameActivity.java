/*
 * Hosts the game. onCreate wires up the connection manager, the engine, sound and the camera
 * surface, then starts the engine only if AndroidInterface initialises. Lifecycle callbacks pause
 * and resume both the engine and AndroidInterface. The public methods expose platform work:
 * loading a picked or captured photo into a texture, saving pixels as a PNG, streaming NV21 camera
 * preview frames to AndroidInterface, recording and sharing video through MovieWriter, and
 * relaying connection results as ScuNotification ordinals. Work that needs a permission is parked
 * in fields, and onRequestPermissionsResult finishes it.
 */
package com.solratix.gameengine;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.playstation.companionutil.CompanionUtilServerData;
import com.playstation.companionutil.CompanionUtilSigninData;
import com.solratix.cinterface.AndroidInterface;
import com.solratix.drawfighters.R;
import com.solratix.gameengine.gl.Texture;
import com.solratix.pscompanion.ConnectionManager;
import com.solratix.sound.SoundManager;
import com.solratix.util.L;
import com.solratix.util.Utils;
import com.solratix.video.MovieWriter;
import com.solratix.video.VideoSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GameActivity extends Activity implements SurfaceHolder.Callback
{
	public static final String TAG					= "GameActivity";
	public static final float FOUR_THIRDS = 1.333333333f;
	/**
	 * Static, so it outlives a recreated activity within the process. pauseGame clears it, and
	 * after that onGLInit reloads GL objects instead of treating the context as new.
	 */
	public static       boolean isFirstTime = true;
	/**
	 * Read by CPPRenderer on every frame and passed to paint. Nothing in this class writes it.
	 */
	public static       boolean renderHigh;
	private boolean shouldSigninAgain;
	private static final int REQUEST_CAMERA_PERMISSION = 1;
	private static final int REQUEST_READ_PHONE_STATE_PERMISSION = 2;
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 3;
	
	/**
	 * onActivityResult switches on these request codes and on ConnectionManager's codes in the
	 * same switch, so the values must not collide. A clash would be a duplicate case label and
	 * would not compile.
	 */
	static final int ACTIVITY_RESULT_GALLERY = 0;
	static final int ACTIVITY_RESULT_IMAGE_CAPTURE = 1;
	/**
	 * Set by createImageFile before the capture intent starts. The capture branch of
	 * onActivityResult loads the photo from this path.
	 */
	String mCurrentPhotoPath;


	private boolean isVisible;
	
	private SurfaceHolder surfaceHolder;
	/**
	 * Non-null while a preview session is open. stopCaptureSession releases it and sets it back to
	 * null.
	 */
	private Camera camera;
	/**
	 * Pixels and size waiting for the storage permission. trySavePhoto fills them, and the
	 * permission result saves the image and drops imageData.
	 */
	private byte[] imageData;
	private int imageWidth, imageHeight;
	
	/**
	 * Null when no recording is set up. endVideoWrite clears it, and hasVideoEnded treats null as
	 * ended.
	 */
	private MovieWriter movieWriter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game);
		
		if( Utils.isRooted() )
		{
		}
		
        // The connection manager and the engine get the activity first. GameEngine.init only
        // stores it, and start() needs it later to find the GL view.
        ConnectionManager.getInstance().init(this);
        
		GameEngine.sharedInstance().init(this);
		
		SoundManager.getSoundManager().initSoundManager(getBaseContext(), 1);
		
		SurfaceView surfaceView = findViewById(R.id.surfaceView);
		surfaceHolder = surfaceView.getHolder();
		// Registered so that surfaceDestroyed can stop the camera preview drawn on this surface.
		surfaceHolder.addCallback(this);

		// The engine builds its GL view, renderer and touch listener only if AndroidInterface
		// initialises.
		if( AndroidInterface.initInterface(getApplication()) )
		{
			GameEngine.sharedInstance().start();
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	protected void onDestroy()
	{
		Log.d( TAG, "onDestroy" );
		// endApp only calls finish(). The connection manager is cleared before the superclass
		// teardown runs.
		endApp();
		
		ConnectionManager.getInstance().clear();
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		Log.d( TAG, "onPause" );
		super.onPause();
		
		if(shouldSigninAgain)
		{
			shouldSigninAgain = false;
		}
		
		pauseGame();
	}
	
	private void pauseGame()
	{
		// Does nothing until some caller has marked the engine initialized through setInitialized.
		if( GameEngine.sharedInstance().isInitialized() )
		{
			// Once this is false, the next onGLInit asks AndroidInterface to reload GL objects.
			isFirstTime = false;
			
			if( isVisible )
			{
				isVisible = false;
			}
			
			// The engine pauses its GL view and zeroes the stored screen size, then
			// AndroidInterface is paused.
			GameEngine.sharedInstance().pause();
			
			AndroidInterface.pauseAndroidInterface();
		}
	}

	@Override
	protected void onResume()
	{
		Log.d( TAG, "onResume" );
		super.onResume();
		
		resumeGame();
	}

	private void resumeGame()
	{
		if( GameEngine.sharedInstance().isInitialized() )
		{
			GameEngine.sharedInstance().resume();
			
			AndroidInterface.resumeAndroidInterface();
		}
	}
	
	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		Log.d( TAG, hasFocus ? "focus=TRUE" : "focus=FALSE" );
		super.onWindowFocusChanged(hasFocus);
		if( hasFocus )
		{
			// Resumes the engine directly, without resumeGame's initialized check and without
			// resuming AndroidInterface.
			GameEngine.sharedInstance().resume();
			
			if( !isVisible )
			{
				isVisible = true;
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// super is not called, so the system back action does not finish the activity. Back
		// becomes a KEY_BACK event on the touch manager instead.
		GameEngine.sharedInstance().getTouchManager().addEvent( Event.KEY_BACK );
	}
	
	public void openGalleryPicker()
	{
		Intent i = new Intent(
											 Intent.ACTION_PICK,
											 android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		// The result comes back to onActivityResult under ACTIVITY_RESULT_GALLERY, with the chosen
		// image's Uri in data.
		startActivityForResult(i, ACTIVITY_RESULT_GALLERY);
	}
	
	public void openCamera()
	{
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null)
		{
			// Create the File where the photo should go
			File photoFile = null;
			try
			{
				// If the file cannot be created, the IOException is swallowed and no capture
				// starts.
				photoFile = createImageFile();
			}
			catch (IOException ex)
			{
			}
			// Continue only if the File was successfully created
			if (photoFile != null)
			{
				// The camera app writes the full photo to this file, so its result Intent may be
				// null. onActivityResult allows a null Intent for this request code.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
																	 Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, ACTIVITY_RESULT_IMAGE_CAPTURE);
			}
		}
	}
	
	/**
	 * Creates an empty .jpg in the public Pictures directory. createTempFile adds unique
	 * characters after the timestamped prefix, so two calls in the same second do not clash.
	 */
	private File createImageFile() throws IOException
	{
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "DrawFighter_" + timeStamp + "_temp";
		File storageDir = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_PICTURES);
			File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				 storageDir      /* directory */
			);

		// Remember the path so the captured photo can be loaded afterwards
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A result that arrives without an Intent stops here, except a camera capture, whose photo
		// is in the file that openCamera gave the camera app.
		if(data == null && requestCode != ACTIVITY_RESULT_IMAGE_CAPTURE)
		{
			Log.e("GameActivity", "Result canceled");
			return;
		}
		switch(requestCode)
		{
			case ACTIVITY_RESULT_GALLERY:
			{
				if(resultCode == RESULT_OK && data != null)
				{
					Uri imageUri = data.getData();
					
					// Decode, set as the current texture, then send to the board. The capture
					// branch runs the same three Texture steps with a file Uri.
					Bitmap bmp = Texture.createFromUri(imageUri);
					
					Texture.setTextureFromBitmap(bmp);
					Texture.sendTextureToBoard();
				}
			}
			break;
			case ACTIVITY_RESULT_IMAGE_CAPTURE:
			//Called when the image capture has finished
			{
				if(resultCode == RESULT_OK)
				{
					// Reads the path saved by createImageFile instead of data, which the camera
					// app may leave null.
					File f = new File(mCurrentPhotoPath);
					Uri contentUri = Uri.fromFile(f);
					Bitmap bmp = Texture.createFromUri(contentUri);
					Texture.setTextureFromBitmap(bmp);
					Texture.sendTextureToBoard();
				}
			}
			break;
			case ConnectionManager.REQUEST_CONNECT_AND_START_GAME:
				{
					// A missing result or error 0 counts as a cancel: the game resumes and
					// CONNECTION_CANCELED is sent. Error -1 counts as success: the game connection
					// starts with the returned address and the online id read above, then
					// CONNECTION_SUCCEEDED is sent. Any other error sends nothing and does not
					// resume.
					CompanionUtilServerData serverData = ConnectionManager.getInstance().getServerData(requestCode, resultCode, data);
					L.d(TAG, "REQUEST_CONNECT_AND_START_GAME: " + serverData);
					String onlineId = ConnectionManager.getInstance().getOnlineId();

					if (serverData == null || serverData.getError() == 0)
					{
						resumeAfterConnect();
						// Notifications go out as enum ordinals, so the numbers AndroidInterface
						// expects depend on the declaration order of ScuNotification. Reordering
						// the enum changes every value sent.
						AndroidInterface.didReceiveScuNotification(ConnectionManager.ScuNotification.CONNECTION_CANCELED.ordinal());
					}
					else
					{
						if( serverData.getError() == -1 )
						{
							ConnectionManager.getInstance().initGameConnection(serverData.getIpAddress(), onlineId);
							resumeAfterConnect();
							AndroidInterface.didReceiveScuNotification(ConnectionManager.ScuNotification.CONNECTION_SUCCEEDED.ordinal());
						}
					}
				}
				break;

			case ConnectionManager.REQUEST_SIGNIN_AS_ANOTHER_USER:
				{
					CompanionUtilSigninData signinAsAnotherUser = ConnectionManager.getInstance().getSigninData(requestCode, resultCode, data);
					ConnectionManager.getInstance().getOnlineId();

					// Only a missing result or error 0 is handled here, as a cancel. Other values
					// send no notification and do not resume.
					if (signinAsAnotherUser == null || signinAsAnotherUser.getError() == 0)
					{
						resumeAfterConnect();
						AndroidInterface.didReceiveScuNotification(ConnectionManager.ScuNotification.SIGNIN_CANCELED.ordinal());
					}
				}
				break;
			
			default:
					break;
		}
		
	}
	
	/**
	 * Resumes only when a connect was in progress. The flag is cleared before resuming, so a later
	 * result does not resume a second time.
	 */
	private void resumeAfterConnect()
	{
		ConnectionManager cm = ConnectionManager.getInstance();
		if( cm.isConnecting() )
		{
			cm.setConnecting( false );
			resumeGame();
		}
	}
	
	/**
	 * Nothing is reloaded on the first GL init. After any pause isFirstTime is false, so
	 * AndroidInterface rebuilds its GL objects.
	 */
	protected void onGLInit() 
	{
		
		if( !isFirstTime ) 
		{
			AndroidInterface.reloadGLObjects();
		}
		
	}
	
	public void endApp()
	{
		finish();
	}

	/**
	 * Returns true only when the photo is saved at once. Without the storage permission it
	 * requests it, keeps a reference to the array and its size, and returns false; the save then
	 * happens in onRequestPermissionsResult. A second call before the answer replaces the pending
	 * pixels.
	 */
	public boolean trySavePhoto(byte[] data, int width, int height)
	{
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			requestWriteExternalStoragePermission(this);
			this.imageData = data;
			this.imageWidth = width;
			this.imageHeight = height;
			return false;
		}
		return savePhoto(data, width, height);

	}

	/**
	 * data must hold width*height*4 bytes, since ARGB_8888 copies 4 bytes per pixel. For example,
	 * 512x512 needs 1,048,576 bytes. A shorter buffer makes copyPixelsFromBuffer throw. Returns
	 * false when the file cannot be written.
	 */
	public boolean savePhoto(byte[] data, int width, int height)
	{
		// The scan broadcast is sent only after the PNG is written and closed, so the media
		// scanner indexes a complete file.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		//Create an image file
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "DrawFighter_" + timeStamp + "_";
		try
		{
			File storageDir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);
			File newImage = File.createTempFile(
				imageFileName,
				".png",
				storageDir
			);

			// Pixels are copied in the buffer's byte order with no conversion, so data must
			// already match the bitmap's in-memory ARGB_8888 layout.
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			ByteBuffer bb = ByteBuffer.wrap(data);
			bmp.copyPixelsFromBuffer(bb);

			FileOutputStream fos = new FileOutputStream(newImage);
			try
			{
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} finally
			{
				// The finally block closes the stream even if compress or flush throws. That
				// IOException still reaches the catch below and returns false.
				fos.close();
			}
			Uri contentUri = Uri.fromFile(newImage);
			mediaScanIntent.setData(contentUri);
			this.sendBroadcast(mediaScanIntent);
		} catch (IOException i)
		{
			i.printStackTrace();
			return false;
		}
		return true;
	}
	
	public void requestReadPhoneStatePermission()
	{
		// When this is granted, onRequestPermissionsResult continues ConnectionManager's pending
		// process.
		ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE_PERMISSION);
	}

	public void connectToPlaystation()
	{
		ConnectionManager.getInstance().connectAndStartGame();
	}

	public void disconnectFromPlaystation(boolean alert)
	{
		ConnectionManager.getInstance().disconnectGameConnection();
		// alert decides whether AndroidInterface hears about the disconnect. The connection is
		// dropped either way.
		if(alert)AndroidInterface.didReceiveScuNotification(ConnectionManager.ScuNotification.DISCONNECTED.ordinal());
	}

	public void connectAnotherAccount()
	{
		ConnectionManager.getInstance().connectAnotherAccount();
	}

	public void onSigninAccountUpdated()
	{

	}

	public void onConsoleGameConnected()
	{
		AndroidInterface.didReceiveScuNotification(ConnectionManager.ScuNotification.GAME_CONNECTION_SUCCEEDED.ordinal());
	}

	public void consoleAlreadyConnected()
	{
		AndroidInterface.didReceiveScuNotification(ConnectionManager.ScuNotification.ALREADY_CONNECTED.ordinal());
	}

	public void versionMismatch()
	{
		AndroidInterface.didReceiveScuNotification(ConnectionManager.ScuNotification.VERSION_MISMATCH.ordinal());
	}

	public void tooManyRetries()
	{
		AndroidInterface.didReceiveScuNotification(ConnectionManager.ScuNotification.TOO_MANY_RETRIES.ordinal());
	}

	private void requestCameraPermission()
	{
		ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
	}
	
	private static void requestWriteExternalStoragePermission(Context context)
	{
		// The cast needs an Activity context. The only caller passes this activity.
		ActivityCompat.requestPermissions((Activity) context, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch(requestCode)
		{
			case REQUEST_CAMERA_PERMISSION:
			{
				// An empty grantResults, as on a cancelled request, counts as denied for each
				// request code.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					startCaptureSession();
				}
			}
			break;

			case REQUEST_READ_PHONE_STATE_PERMISSION:
			{
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					ConnectionManager.getInstance().continueProcess();
				}
			}
			break;

			case REQUEST_WRITE_EXTERNAL_STORAGE:
			{
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// Saves the pixels held by trySavePhoto, then drops them. The alert only
					// follows a granted request whose photo was saved.
					boolean saved = savePhoto(imageData, imageWidth, imageHeight);
					imageData = null;
					if(saved)
					{
						AndroidInterface.alertImageSaved();
					}
				}
			}
			break;

			default:
				break;
		}
	}

	
	/**
	 * Opens the camera now if the permission is held, otherwise asks for it. A later grant calls
	 * startCaptureSession from onRequestPermissionsResult.
	 */
	public void setupCaptureSession()
	{
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED)
		{
			requestCameraPermission();
		}
		else
		{
			startCaptureSession();
		}
	}
	/**
	 * Picks the preview size with the smallest area among those at least 512 pixels high, and
	 * keeps the first listed size if none qualify. Example: for 1920x1080, 640x480 and 800x600,
	 * 1920x1080 is taken first, 640x480 is skipped for being under 512 high, and 800x600 wins with
	 * an area of 480000 against 2073600.
	 */
	public void startCaptureSession()
	{
		Camera.Size setSize;
		try
		{
			//Open back facing camera
			camera = Camera.open(0);
			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
			Camera.Size targetSize = sizeList.get(0);//Start with first element of list
			boolean confLock = false;
			for(int i = 0; i < sizeList.size(); ++i)
			{
				Camera.Size size = sizeList.get(i);
				if(size.height >= 512 && !confLock)
				{
					//Make sure that the first actually correct size is saved
					confLock = true;
					targetSize = size;
				}
				else if(size.height >= 512 && confLock && (size.height * size.width) < (targetSize.height * targetSize.width))
				{
					//If there's a smaller resolution available, choose it to increase speed
					targetSize = size;
				}
			}
			parameters.setPreviewSize(targetSize.width, targetSize.height);

			boolean supported = false;
			// NV21 is required because bufferSize below is computed for it. Without it camera is
			// cleared and no session starts.
			for(int i = 0; i < parameters.getSupportedPreviewFormats().size(); ++i)
			{
				int val = parameters.getSupportedPreviewFormats().get(i);

				if(val == ImageFormat.NV21)
				{
					supported = true;
					break;
				}
			}
			if(!supported)
			{
				camera = null;
				return;
			}
			parameters.setPreviewFormat(ImageFormat.NV21);
			camera.setParameters(parameters);
		} catch (Exception e)
		{
			Log.e(getString(R.string.app_name), "failed to open Camera");
			e.printStackTrace();
		}

		if(camera != null)
		{
			Camera.Parameters parameters = camera.getParameters();
			setSize = parameters.getPreviewSize();
			// NV21 uses 12 bits per pixel, so an 800x600 preview needs 800*600*12/8 = 720000
			// bytes.
			final int bufferSize = setSize.width * setSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;

			camera.setPreviewCallbackWithBuffer(null);
			camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera cam) {
					// Each frame goes to AndroidInterface and the same array is then queued again.
					// The camera skips frames while no buffer is queued, so the time spent in
					// sendImageFromCamera limits the delivered frame rate.
					AndroidInterface.sendImageFromCamera(data, setSize.width, setSize.height);
					cam.addCallbackBuffer(data);
				}
			});
			// One buffer holding exactly one frame. Only this single array circulates between the
			// camera and the callback.
			final byte[] cameraBuffer = new byte[bufferSize];
			camera.addCallbackBuffer(cameraBuffer);
			try
			{
				// A failure to attach the surface is only logged, and the preview is still
				// started.
				camera.setPreviewDisplay(surfaceHolder);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			camera.startPreview();
			camera.lock();

		}
	}
		/**
		 * Does nothing when no session is open. After release camera is null, so a repeat call is
		 * a no-op.
		 */
		public void stopCaptureSession()
		{
			if(camera != null)
			{
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}

	/**
	 * Logs every preview size, fps range and format that the given camera id reports, then
	 * releases it. Camera.open throws if that camera is already in use.
	 */
	private void dumpCameraCaps(int id)
	{
		Camera cam = Camera.open(id);
		Camera.Parameters params = cam.getParameters();
		List<Integer> formats = params.getSupportedPreviewFormats();
		List<int[]> frameRates = params.getSupportedPreviewFpsRange();
		List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		Log.i("Camera","Camera " + id);
		Log.i("Camera","Sizes");
		for(Camera.Size size : sizes)
		{
			Log.i("Camera",size.width + "x" + size.height);
		}
		Log.i("Camera","frameRates");
		for(int[] range : frameRates)
		{
			Log.i("Camera", range[0] + "-" + range[1]);
		}
		Log.i("Camera", "formats");
		for(Integer format : formats)
		{
			Log.i("Camera", format.toString());
		}
		cam.release();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
		{

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			// The preview draws on this surface, so the camera session ends with it.
			stopCaptureSession();
		}

	/**
	 * Marked for API 21 and up. On failure the error is logged, a toast is posted on the UI
	 * thread, and movieWriter keeps its previous value.
	 */
	@TargetApi(21)
	public void initMovieWriterLollipop(String name, final VideoSize videoSize, final VideoSize videoOffset,  final int nFrames, int delay)
	{
		try
		{
			movieWriter = new MovieWriter(this, name, videoSize, videoOffset,  nFrames, delay);

		}catch (Exception e)
		{
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(GameActivity.this, R.string.feature_not_supported, Toast.LENGTH_LONG).show();
				}
			});
		}

	}

	/**
	 * Builds the same MovieWriter as initMovieWriterLollipop, without the API level annotation,
	 * and handles failure the same way.
	 */
	public void initMovieWriter(String name, final VideoSize videoSize,  final VideoSize videoOffset,  final int nFrames, int delay)
	{
		try
		{
			movieWriter = new MovieWriter(this, name, videoSize, videoOffset,  nFrames, delay);

		}catch (Exception e)
		{
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(GameActivity.this, R.string.feature_not_supported, Toast.LENGTH_LONG).show();
				}
			});
		}

	}

	public boolean hasVideoEnded()
	{
		// True when there is no writer, so this reports ended both before initMovieWriter and
		// after endVideoWrite.
		return movieWriter == null || movieWriter.isEnd();
	}

	public boolean isVideoRecording()
	{
		return (movieWriter != null) && movieWriter.isRecording();
	}

	public void addFrameVideoWrite()
	{
		if(movieWriter != null)
		{
			// Tells the writer that one more frame is ready. Ignored when there is no writer.
			movieWriter.newFrameReady();
		}
	}


	public void endVideoWrite() {
		if (movieWriter != null) {
			movieWriter.endWrite();
			// The writer is dropped after endWrite, so shareVideo() without an argument finds
			// nothing afterwards. Share before ending, or keep the path and call shareVideo(path).
			movieWriter = null;
		}
	}

	public void shareVideo()
	{
		if(movieWriter != null)
		{
			String path = movieWriter.getPath();
			if(path != null)
			{
				shareVideo(path);
			}
		}
	}

	public void shareVideo(String path)
	{
		// The authority given here must match a FileProvider declared in the app manifest, or
		// getUriForFile throws IllegalArgumentException.
		Uri contentUri = FileProvider.getUriForFile(this, "com.solratix.drawfighters", new File(path));
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("video/mp4");
		share.putExtra(Intent.EXTRA_STREAM, contentUri);
		// Lets the receiving app read the content Uri without a storage permission.
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(share, getString(R.string.share_video)));
	}

}
