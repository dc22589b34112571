/*
 * Camera screen that shows a live preview from the front or back camera, captures a photo, shows
 * it under a mask image, and can save the photo and mask as one picture to the gallery and then
 * share it. On each start the camera permission is checked, and the camera switcher starts only
 * once that permission is granted; on stop it is stopped only if it was started. Saving goes
 * through a storage permission check, either directly or later through onRequestPermissionsResult.
 * The capture callback stores the picture in pictureTaken, and savePicture reads it. The static
 * frontDefault keeps the chosen lens across fragment instances and decides whether a capture is
 * flipped.
 */
package fr.solrivo.smartguide.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v13.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.GalleryUtil;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.FotoapparatSwitcher;
import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.parameter.selector.FlashSelectors;
import io.fotoapparat.parameter.selector.FocusModeSelectors;
import io.fotoapparat.parameter.selector.LensPositionSelectors;
import io.fotoapparat.parameter.selector.Selectors;
import io.fotoapparat.parameter.selector.SizeSelectors;
import io.fotoapparat.parameter.update.UpdateRequest;
import io.fotoapparat.photo.BitmapPhoto;
import io.fotoapparat.result.PendingResult;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.view.CameraRenderer;

public class SelfieFragment extends BaseFragment 
{
	///////////////
	// CONSTANTS //
	///////////////
	private static final String TAG = "SelfieActivity";
	// Permission request id for using the app.
    private final int CAMERA_PERMISSION_ID            = 1;
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult, so the
     * two values must differ.
     */
    private final int STOCKAGE_PERMISSION_ID          = 2;
	
	
	//////////////
	// ELEMENTS //
	//////////////
	// Fragment view.
	protected View view;
	// UI
	private ImageButton			takePictureButton;
	private ImageButton			switchCamera;
	private ImageButton			switchFlash;
	private CameraRenderer		cameraView;
	private ImageView			picturePreview;
	private ImageView			maskImageView;
	/**
	 * The two groups are toggled so that only one is visible at a time: camera controls while
	 * previewing, save controls while a capture is shown.
	 */
	private ViewGroup			mCameraControls;
	private ViewGroup			mSaveControls;
	private Button				cancelSaveButton;
	private Button				saveButton;
	// Picture taken 
	private Bitmap 			pictureTaken;
	// Flash state
	private boolean			flashToggled = false;
	// Fotoapparat
	private FotoapparatSwitcher 	fotoapparatSwitcher;
    /**
     * Both cameras render into the same cameraView, and only the one the switcher holds as current
     * is driven.
     */
    private Fotoapparat 	frontFotoapparat;
    private Fotoapparat 	backFotoapparat;
    /**
     * Set only in startFotoapparat, so onStop skips stopping a switcher that never started because
     * camera permission was missing.
     */
    private boolean 		fotoapparatIsStarted = false;
    //Default camera
    private static boolean frontDefault = true;
	
	
	/////////////
	// METHODS //
	/////////////
	
	/////////////
	// GENERAL //
	/////////////
	public SelfieFragment()
	{
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Super
		super.onCreate(savedInstanceState);
		// Layout
		view = inflater.inflate(R.layout.fragment_selfie, container, false);
		// Initialize content views.
		initContentViews();
		// Initialize Design.
		initDesign(this.getClass().getName());
		// Return view.
		return view;
	}
	
	@Override
	protected void initContentViews()
	{
 		// UI
		takePictureButton			= (ImageButton)				view.findViewById(R.id.take_picture);
		takePictureButton.setImageDrawable(assetManager.getDrawable("take_picture.png").density(5));
		switchCamera				= (ImageButton) 			view.findViewById(R.id.switch_camera_button);
		switchCamera.setImageDrawable(assetManager.getDrawable("switch_camera.png").density(5));
		switchFlash					= (ImageButton) 			view.findViewById(R.id.flash_button);
		switchFlash.setImageDrawable(assetManager.getDrawable("flash_off.png").density(5));
		cameraView					= (CameraRenderer) 			view.findViewById(R.id.camera_view);
		picturePreview				= (ImageView)				view.findViewById(R.id.picture_image_view);
		maskImageView				= (ImageView)				view.findViewById(R.id.mask_image_view);
		mCameraControls				= (ViewGroup) 				view.findViewById(R.id.camera_controls);
		mSaveControls				= (ViewGroup) 				view.findViewById(R.id.save_controls);
		cancelSaveButton			= (Button)					view.findViewById(R.id.cancel_button);
		saveButton					= (Button) 					view.findViewById(R.id.save_button);
		
		// Drawing cache
		picturePreview.setDrawingCacheEnabled(true);
		// savePicture reads the mask's drawing cache as the overlay bitmap, and its size becomes
		// the size of the saved image.
		maskImageView.setDrawingCacheEnabled(true);
		
		// Fotoapparat
        frontFotoapparat = createFotoapparat(LensPosition.FRONT);
        backFotoapparat = createFotoapparat(LensPosition.BACK);
        // frontDefault is static, so the lens last chosen with the switch button is the one used
        // again when the fragment is recreated.
        if(frontDefault)
        {        	
        	// Building the switcher does not start the camera; that happens in startFotoapparat
        	// after camera permission is granted.
        	fotoapparatSwitcher = FotoapparatSwitcher.withDefault(frontFotoapparat);
        }
        else
        {
        	fotoapparatSwitcher = FotoapparatSwitcher.withDefault(backFotoapparat);
        }
        
        // Methods
        takePictureButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {takePicture();}

		});
        // The masque to be displayed on the selfie.
        maskImageView.setImageDrawable(assetManager.getDrawable("mask.png"));
        switchFlash.setOnClickListener(new View.OnClickListener() 
        {            
			@SuppressWarnings("deprecation")
			@Override
            public void onClick(View view) 
            {
				// flashToggled still holds the state from before this click: false turns the torch
				// on and true turns the flash off, and the lines below then flip the flag and icon
				// to match.
				fotoapparatSwitcher.getCurrentFotoapparat().updateParameters(
			            UpdateRequest.builder()
			                  .flash(
			                          !flashToggled ? FlashSelectors.torch() : FlashSelectors.off()
			                  )
			                  .build()
				);
				if(flashToggled)
				{
					switchFlash.setImageDrawable(assetManager.getDrawable("flash_off.png").density(5));
					flashToggled = false;
				}
				else
				{
					switchFlash.setImageDrawable(assetManager.getDrawable("flash_on.png").density(5));
					flashToggled = true;
				}
            }
        });
		switchCamera.setOnClickListener(new View.OnClickListener() 
		{            
			@SuppressWarnings("deprecation")
			@Override
            public void onClick(View view) 
            {
				// Both cameras are built with flash off, so the flag and icon are reset to off
				// whenever the lens changes.
				flashToggled = false;
				switchFlash.setImageDrawable(assetManager.getDrawable("flash_off.png").density(5));
                // The current camera is compared by identity to find the active lens, and
                // frontDefault is updated so the next capture knows whether to flip the image.
                if (fotoapparatSwitcher.getCurrentFotoapparat() == frontFotoapparat) 
                {
                    fotoapparatSwitcher.switchTo(backFotoapparat);
                    frontDefault = false;
                } 
                else 
                {
                	fotoapparatSwitcher.switchTo(frontFotoapparat);
                	frontDefault = true;
                }
            }
        });
		cancelSaveButton.setOnClickListener(new View.OnClickListener() 
		{            
			@Override
            public void onClick(View view) 
            {
				// Returns to preview mode; pictureTaken keeps the old bitmap until the next
				// capture replaces it.
				reset();
            }
        });
		saveButton.setOnClickListener(new View.OnClickListener() 
		{            
			@Override
            public void onClick(View view) 
            {
				// savePicture runs here only if storage permission is already granted; otherwise
				// it runs after the grant arrives in onRequestPermissionsResult.
				checkPermissionStockage();
            }
        });
	}

	@Override
	protected void initDesign(String classPath)
	{
		
	}

	///////////////
	// CAPTURE //
	///////////////
	// CREATE //
	private Fotoapparat createFotoapparat(LensPosition position) 
	{
		// Builds a camera for one lens with the largest photo size, center-cropped preview, flash
		// off, and the first supported focus mode in the order auto, continuous, fixed.
		return Fotoapparat
                .with(appSession.context)
                .into(cameraView)
                .previewScaleType(ScaleType.CENTER_CROP)
                .photoSize(SizeSelectors.biggestSize())
                .lensPosition(LensPositionSelectors.lensPosition(position))
                .focusMode(
                        Selectors.firstAvailable(
                                FocusModeSelectors.autoFocus(),
                                FocusModeSelectors.continuousFocus(),
                                FocusModeSelectors.fixed()
                        )
                )
                .flash(FlashSelectors.off())
                .build();
	}
	
	// TAKE //
	private void takePicture()
	{
		// Capture is asynchronous, and the UI switches to save mode only when the bitmap is
		// delivered to the callback.
		PhotoResult photoResult = fotoapparatSwitcher.getCurrentFotoapparat().takePicture();
	    photoResult.toBitmap().whenAvailable(new PendingResult.Callback<BitmapPhoto>()
	    {
	        @Override
	        public void onResult(BitmapPhoto result)
	        {
	        	picturePreview.setVisibility(View.VISIBLE);
	    		mCameraControls.setVisibility(View.GONE);
	    		mSaveControls.setVisibility(View.VISIBLE);
	    		
	    		Bitmap resultBitmap = result.bitmap;
	    		// For the front camera the image is first scaled by -1 on Y (a vertical flip) and
	    		// then rotated by the negative of the reported rotation. For example,
	    		// rotationDegrees 270 gives postRotate(-270); the back camera is only rotated.
	    		Matrix matrix = new Matrix();
    			if(frontDefault)
    				matrix.preScale(1.0f, -1.0f);
	    		matrix.postRotate(-result.rotationDegrees);
	    		// createBitmap applies the matrix with filtering to the full source size, and the
	    		// result is the bitmap later composited by savePicture.
	    		SelfieFragment.this.pictureTaken = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
	    		
	    		// Display in ImageView
	            picturePreview.setImageBitmap(SelfieFragment.this.pictureTaken);
	        }
	    });
	}	
	
	protected void reset()
	{
		// Restores preview mode, and clearing the ImageView drops its reference to the captured
		// bitmap.
		mSaveControls.setVisibility(View.GONE);
		mCameraControls.setVisibility(View.VISIBLE);
		picturePreview.setVisibility(View.GONE);
		picturePreview.setImageBitmap(null);
	}
	
	////////////////
	// PERMISSION //
	////////////////
	// STOCKAGE //
	@TargetApi(23)
	private void checkPermissionStockage()
	{
		// Check if permission is already granted.
		if (ActivityCompat.checkSelfPermission(this.getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) 
		{
			// Check if we should show UI with rationale for requesting the permission.
			if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// Permission is not granted.
				askStockagePermission();
			} 
			else 
			{
				// When the platform says a rationale should be shown, a snackbar explains the
				// denial and its action asks again instead of asking right away.
				stockagePermissionRefused();
			}
		}
		else
		{
			// Permission is granted.
			savePicture();
		}
	}
	@TargetApi(23)
	private void askStockagePermission()
	{
		// The answer is delivered to onRequestPermissionsResult under STOCKAGE_PERMISSION_ID.
		requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STOCKAGE_PERMISSION_ID);
	}
	private void stockagePermissionRefused()
	{
		Snackbar.make(view,
				R.string.ANDROID_PERMISSION_STORAGE_DENIED,
				Snackbar.LENGTH_LONG)
				.setAction(R.string.ANDROID_PERMISSION_ENABLE, new View.OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						askStockagePermission();
					}
				})
				.show();
	}

	/**
	 * Used after a denial for which no rationale is due, where asking again would not show a
	 * dialog, so the action sends the user to this app's system settings page.
	 */
	private void stockagePermissionRefusedAndHide()
	{
		Snackbar.make(view,
		R.string.ANDROID_PERMISSION_ALWAYS_DENIED,
		Snackbar.LENGTH_LONG)
		.setAction(R.string.ANDROID_SETTINGS, new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// A "package" URI with this app's package name makes the settings screen open this
				// app's details.
				Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
			}
		})
		.show();
	}
	// CAMERA //
	@TargetApi(23)
	private void checkPermissionCamera()
	{
		// Check if permission is already granted.
		if (ActivityCompat.checkSelfPermission(this.getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
				// Check if we should show UI with rationale for requesting the permission.
			if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
			{
				// Permission is not granted.
				askCameraPermission();
			} else
			{
				// Same flow as for storage: with a rationale due, the snackbar action requests the
				// camera permission again.
				cameraPermissionRefused();
			}
		} else
		{
			// Permission is granted.
			startFotoapparat();
		}
	}
	private void cameraPermissionRefused()
	{
		Snackbar.make(view,
				R.string.ANDROID_PERMISSION_CAMERA_DENIED,
				Snackbar.LENGTH_LONG)
			.setAction(R.string.ANDROID_PERMISSION_ENABLE, new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					askCameraPermission();
				}
			})
			.show();
	}
	private void cameraPermissionRefusedAndHide()
	{
		Snackbar.make(view,
		R.string.ANDROID_PERMISSION_ALWAYS_DENIED,
		Snackbar.LENGTH_LONG)
		.setAction(R.string.ANDROID_SETTINGS, new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
			}
		})
		.show();
	}
	// ACTION //
	@Override
	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Each request asks for a single permission, so only the first result is checked.
		if (requestCode == CAMERA_PERMISSION_ID)
		{
			// An interrupted request delivers no results.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				startFotoapparat();
			} 
			else
			{
				// After a refusal, no rationale means the dialog will not come back, so the
				// settings variant of the snackbar is shown.
				if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
				{
					cameraPermissionRefusedAndHide();
				}
				else
				{
					cameraPermissionRefused();
				}
			}
		}
		else if (requestCode == STOCKAGE_PERMISSION_ID)
		{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				savePicture();
			}
			else
			{
				if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					stockagePermissionRefusedAndHide();
				}
				else
				{
					stockagePermissionRefused();
				}
			}
		}
		// The result is also passed on to the superclass after this fragment's own codes are
		// handled.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	@TargetApi(23)
	private void askCameraPermission()
	{
		requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_ID);
	}
	private void startFotoapparat()
	{
		// Reached only when camera permission is granted, either from checkPermissionCamera or
		// from the request result.
		fotoapparatSwitcher.start();
        fotoapparatIsStarted = true;
	}
	
	//////////
	// SAVE //
	//////////
	private void savePicture() 
	{        
		// Get the different bitmaps
        Bitmap pictureBitmap = pictureTaken;
        // The photo is stretched to the mask's exact size, unfiltered and without keeping its
        // aspect ratio. For example, a 4000x3000 photo with a 1080x1920 mask becomes 1080x1920.
        Bitmap maskBitmap = maskImageView.getDrawingCache();

        Bitmap scaledPicturedBitmap = Bitmap.createScaledBitmap(pictureBitmap, maskBitmap.getWidth(), maskBitmap.getHeight(), false);
        // Save the final image here
        Bitmap defaultBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), maskBitmap.getConfig());

        // The photo is drawn first and the mask on top, so the mask's transparent areas let the
        // photo show through.
        Canvas canvas = new Canvas(defaultBitmap);

        // Draw the picture
        canvas.drawBitmap(scaledPicturedBitmap, 0f, 0f, null);

        // Draw the mask
        canvas.drawBitmap(maskBitmap, 0f, 0f, null);
		
		// Save image to phone's gallery
        String selfieURLString = GalleryUtil.insertImage(getActivity().getContentResolver(), defaultBitmap, "", "");
        
		// Toast informing user that the image has been saved.
		Toast.makeText(getActivity(), this.getString(R.string.CAMERA_PICTURE_SAVED), Toast.LENGTH_LONG).show();
		
	    // Share the result to other apps.
	    Intent sendIntent = new Intent();
	    sendIntent.setAction(Intent.ACTION_SEND);
	    // The share intent carries the URI string returned by GalleryUtil.insertImage and declares
	    // the content as JPEG.
	    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(selfieURLString));
	    sendIntent.setType("image/jpeg");
	    startActivity(Intent.createChooser(sendIntent, this.getString(R.string.CAMERA_SHARE_PICTURE)));
	    // Reset.
	    reset();
	}
	
	//////////////////////
	// CYCLE activities //
	//////////////////////
	@Override
    public void onStart()
	{
        super.onStart();
        // The check runs on every start, so the preview restarts when the user comes back to the
        // screen.
        checkPermissionCamera();
    }

	@Override
    public void onStop() 
    {
        super.onStop();
        // The camera is only stopped if startFotoapparat actually ran.
        if (fotoapparatIsStarted) 
        {
            fotoapparatSwitcher.stop();
        }
    }
}
