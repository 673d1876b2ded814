/*
 * Lets the user pick or photograph an image, attach it to the object whose "id" and "type" come
 * from the host activity's intent extras, and upload it with a document type, name and
 * description. A camera shot is written into an app-owned file exposed through a FileProvider. A
 * picked image comes from a content chooser. Both paths are gated by a permission check and end in
 * onActivityResult, which decodes a downscaled preview into the shared bitmap field and enables
 * Send. Send runs ImageUploadTask, which re-decodes, recompresses and uploads the image, then
 * posts its server reference with the metadata to a second endpoint.
 */
package eu.melrito.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cz.solledor.nil.BaseFragment;
import cz.solledor.nil.util.Permission;
import cz.solledor.nil.util.PermissionCallback;

import eu.melrito.dialog.ProgressDialog;
import eu.melrito.util.AppState;
import eu.melrito.util.Configuration;
import eu.melrito.util.MultipartUtility;
import eu.melrito.util.RequestData;
import eu.shared.Util.ScreenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;

/**
 * Holds the chosen image's URI and preview bitmap in fields that the camera, picker, preview and
 * upload code all read and replace. fileUri must point at the current image before setPic or the
 * upload task runs.
 */
public class FileFragment extends BaseFragment {

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a picked
     * file from a camera shot.
     */
    private static final int ACTION_FILE = 0;
    private static final int ACTION_PHOTO = 1;
    public ImageView mImageView;
    public Button sendBtn;
    public Uri fileUri;
    /**
     * Maps each document type key to its display label; spinner positions follow this array's
     * index order.
     */
    public SparseArray docTypeArray;
    /**
     * Read once in onCreate from the host intent and sent as "d_c" and "d_b" with the saved
     * document; objectType 1 also selects the group label in the view.
     */
    public int objectId, objectType;
    public String fileName, description;
    public int documentType;
    public View rootView;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; the upload task uses it to change views from its background thread.
     */
    public Handler handler = new Handler();
    public Permission permissionStorage, permissionCamera;
    /**
     * The current preview, or null when none is loaded; the Send button is enabled only while it
     * is non-null.
     */
    public Bitmap bitmap;

    /**
     * Requires the host activity's intent to carry extras, since the bundle is used without a null
     * check. Restoring fileUri lets a camera result that arrives after the fragment was recreated
     * still find the file it was told to write.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = getActivity().getIntent().getExtras();
        objectId = bundle.getInt("id");
        objectType = bundle.getInt("type");
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
        }
        initPermissions();
    }

    public final void initPermissions() {
        // On API 33 and later the image-read permission is requested, earlier versions ask for
        // external storage write access instead; either way the granted callback opens the picker.
        String storagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissionStorage = new Permission(new PermissionCallback() {
            @Override
            public Activity getActivity() {
                return FileFragment.this.getActivity();
            }

            @Override
            public void permissionCallback() {
                showFileChooser();
            }
        }, storagePermission, R.string.permission_file);

        // Built with only the callback and then given the camera permission through addPermission,
        // unlike the storage check, which takes its permission in the constructor.
        permissionCamera = new Permission(new PermissionCallback() {
            @Override
            public Activity getActivity() {
                return FileFragment.this.getActivity();
            }

            @Override
            public void permissionCallback() {
                dispatchTakePictureIntent();
            }
        });
        permissionCamera.addPermission(Manifest.permission.CAMERA, R.string.permission_camera);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_file, container, false);

        mImageView = (ImageView) rootView.findViewById(R.id.file_preview);
        // Tapping the preview starts the same camera flow as the menu, behind the camera
        // permission check.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionCamera.check();
            }
        });

        sendBtn = (Button) rootView.findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner list was filled from valueAt in index order, so position i maps to
                // keyAt(i) and yields the matching type key.
                int position = ((Spinner) rootView.findViewById(R.id.file_type)).getSelectedItemPosition();
                documentType = docTypeArray.keyAt(position);
                description = ((EditText) rootView.findViewById(R.id.file_desc)).getText().toString();
                fileName = ((EditText) rootView.findViewById(R.id.file_name)).getText().toString();
                // An empty name becomes a timestamp such as 20240131_142500 and is written back
                // into the field, so the user sees the name the upload will use.
                if (fileName.equals("")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                    fileName = sdf.format(new Date());
                    ((EditText) rootView.findViewById(R.id.file_name)).setText(fileName);
                }

                (new ImageUploadTask(fileUri)).execute();
            }
        });
        // The spinner shows docTypeArray's labels; the last selected position is stored under
        // "file_type" and restored on the next view creation, defaulting to the first entry.
        Spinner fileType = (Spinner) rootView.findViewById(R.id.file_type);
        docTypeArray = Configuration.getDocTypeArray(getActivity());
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < docTypeArray.size(); i++) {
            list.add((String) docTypeArray.valueAt(i));
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        fileType.setAdapter(dataAdapter);
        fileType.setSelection(cz.solledor.nil.util.Configuration.getInt(getActivity(), "file_type", 0).intValue());
        fileType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                cz.solledor.nil.util.Configuration.set(getActivity(), "file_type", pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Type 1 shows the current group's name; any other type shows the current unit's title.
        if (objectType == 1) {
            ((TextView) rootView.findViewById(R.id.file_assigned_to)).setText(AppState.getActualGroup().getName());
        } else {
            ((TextView) rootView.findViewById(R.id.file_assigned_to)).setText(AppState.getActualUnit().getTitle());
        }

        // A fragment kept while only its view was rebuilt may still hold a bitmap, so the button
        // state follows the field rather than starting disabled.
        sendBtn.setEnabled(bitmap != null);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.file_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);

    }

    /**
     * The select_picture item opens the picker; every other item id starts the camera flow. All
     * items are reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.select_picture) {
            permissionStorage.check();

        } else {
            permissionCamera.check();
        }
        return true;
    }

    /**
     * Only the URI is saved, not the bitmap; after recreation the preview stays empty until a new
     * result decodes one.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("fileUri", fileUri);
        super.onSaveInstanceState(outState);
    }

    /**
     * Does nothing when the device reports no camera at all. Otherwise it prepares an output file,
     * points fileUri at it before launching, and lets onActivityResult decode that same URI on
     * success.
     */
    public final void dispatchTakePictureIntent() {
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            // Create the File where the photo should go
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Tracks whether file creation threw, so the storage toast is shown only when the
            // target file could not be made.
            boolean filePrepared = true;
            File photoFile = null;
            try {
                photoFile = createImageFile();
                // The FileProvider content URI lets the camera app write into this app's private
                // directory; this authority must match the provider the app declares.
                fileUri = FileProvider.getUriForFile(getActivity(), "nv.logistic.fileprovider", photoFile);
            } catch (IOException ex) {
                filePrepared = false;
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                List<ResolveInfo> resInfoList =
                        getActivity().getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);

                // The camera app needs write access to store the photo and read access to the URI;
                // the grant goes to every activity that can handle the capture intent, since the
                // user may pick any of them.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivityForResult(takePictureIntent, ACTION_PHOTO);
            }

            if (!filePrepared) {
                Toast.makeText(getActivity(), getString(R.string.inaccessible_external_storage), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The file lives in the app's external pictures directory. createTempFile inserts generated
     * characters between "JPEG_<timestamp>_" and ".jpg", so two calls in the same second still get
     * distinct files.
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String timeStamp = sdf.format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // If this returns null, createTempFile falls back to the default temporary-file directory.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir      /* directory */
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a photo, fileUri was set before the camera was launched. For a picked file it comes
        // from the result Intent. In both cases the old preview is taken off the view and recycled
        // before decoding the new one.
        if (requestCode == ACTION_PHOTO && resultCode == Activity.RESULT_OK) {
            if (bitmap != null) {
                mImageView.setImageResource(R.drawable.file_placeholder);
                bitmap.recycle();
                bitmap = null;
            }
            setPic();
        } else if (requestCode == ACTION_FILE && resultCode == Activity.RESULT_OK) {
            if (bitmap != null) {
                mImageView.setImageResource(R.drawable.file_placeholder);
                bitmap.recycle();
                bitmap = null;
            }
            fileUri = data.getData();
            setPic();
        }
        // A cancelled or failed result leaves bitmap as it was, so the button keeps its previous
        // state.
        sendBtn.setEnabled(bitmap != null);
    }

    /**
     * Decodes the image at fileUri in two passes over two fresh streams: the first reads only
     * dimensions, the second decodes pixels, because a stream cannot be rewound after the bounds
     * pass. Any IOException is logged, leaving bitmap null and Send disabled.
     */
    public final void setPic() {
        try {
            // The stored "scale_factor" is an exponent: 0 gives 1, 2 gives 4. It sets the minimum
            // subsampling for the preview.
            int scaleFactor = (int) Math.pow(2, cz.solledor.nil.util.Configuration.getInt(getActivity(), "scale_factor", 0).intValue());

            InputStream inputStream = getActivity().getContentResolver().openInputStream(fileUri);
            if (inputStream != null) {
                // Get the dimensions of the display

                Point size = ScreenUtil.getDisplaySize(getActivity());
                int targetW = size.x;
                int targetH = size.y;
                // Get the dimensions of the bitmap
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, bmOptions);
                inputStream.close();

                int photoW = bmOptions.outWidth;
                int photoH = bmOptions.outHeight;

                // Determine how much to scale down the image

                int scale = Math.min(photoW / targetW, photoH / targetH);


                // Decode the image file into a Bitmap sized to fill the view
                bmOptions.inJustDecodeBounds = false;
                // Uses the larger of the screen-fit ratio and the configured minimum. Example: a
                // 4000x3000 photo on a 1080x1920 display gives min(4000/1080, 3000/1920) = min(3,
                // 1) = 1; with scale_factor 0 that is max(1, 1) = 1, while scale_factor 2 would
                // raise it to 4.
                bmOptions.inSampleSize = scale >= scaleFactor ? scale : scaleFactor;
                bmOptions.inPurgeable = true;
                // RGB_565 uses two bytes per pixel instead of four and drops alpha, halving
                // preview memory.
                bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                inputStream = getActivity().getContentResolver().openInputStream(fileUri);

                if (inputStream != null) {
                    bitmap = BitmapFactory.decodeStream(inputStream, null, bmOptions);
                    inputStream.close();

                    // Landscape images are rotated to portrait for the preview
                    if (photoH < photoW) {
                        // Any image wider than tall is turned 90 degrees and replaced by the
                        // rotated copy, so the preview is always portrait or square.
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                                matrix, true);
                    }

                    mImageView.setImageBitmap(bitmap);
                }
            }
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Asks for any openable image; CATEGORY_OPENABLE restricts results to URIs that can be read as
     * streams, which setPic and the upload task both rely on.
     */
    public final void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            // The chooser lists every app able to handle the request; when none exists the catch
            // shows a short toast instead of launching.
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), ACTION_FILE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the whole upload off the main thread and reports success or failure back on it. It
     * shares the fragment's bitmap, fileName, description, documentType, objectId and objectType
     * fields.
     */
    public class ImageUploadTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Captured when Send is tapped; later replaced by the recompressed local file, so that
         * file is the one sent.
         */
        public Uri fileUri;

        public ImageUploadTask(Uri fileUri) {
            this.fileUri = fileUri;
        }

        /**
         * Returns true only when the document save call answered with an empty or absent error
         * list. Any IOException or JSONException along the way is logged and yields false.
         */
        @Override
        public Boolean doInBackground(Void... params) {
            boolean ret = false;
            MultipartUtility multipart;
            try {
                int imageHeight;
                int imageWidth;
                final int MAX_IMAGE_DIMENSION = 1920;

                // The upload client is built before any decoding, so a failure here aborts the
                // task before the preview is touched.
                multipart = new MultipartUtility(getActivity(), RequestData.prepareUrl("/cnt/mobile/uploadFile", "https://"), RequestData.getSessionId(), "UTF-8");

                // Precondition: the Send button is only enabled while a preview bitmap exists. The
                // preview is released before the full-size decode, which keeps two large bitmaps
                // from being held at once; onPreExecute has already taken it off the view.
                bitmap.recycle();
                bitmap = null;

                // Bounds-only pass on its own stream; the pixel decode below opens a fresh one.
                InputStream inputStream = getActivity().getContentResolver().openInputStream(fileUri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();

                imageWidth = options.outWidth;
                imageHeight = options.outHeight;
                final int originalWidth = imageWidth;
                final int originalHeight = imageHeight;

                // The image is capped at 1920 pixels on its longer side. The integer ratio sets
                // subsampling and the scaled target keeps the aspect ratio. Example: 4000x3000
                // gives scaleFactor 4000/1920 = 2 and target 1920x1440; 3000x4000 gives target
                // 1440x1920. Images at or under 1920 keep scaleFactor 1 and their size.
                int scaleFactor = 1;
                // A square image takes the first branch, so it is scaled down like a landscape one.
                if (imageWidth >= imageHeight) {
                    if (imageWidth > MAX_IMAGE_DIMENSION) {
                        scaleFactor = imageWidth / MAX_IMAGE_DIMENSION;

                        imageHeight = (int) (imageHeight * (MAX_IMAGE_DIMENSION / (float) imageWidth));
                        imageWidth = MAX_IMAGE_DIMENSION;
                    }
                } else if (imageWidth < imageHeight) {
                    if (imageHeight > MAX_IMAGE_DIMENSION) {
                        scaleFactor = imageHeight / MAX_IMAGE_DIMENSION;

                        imageWidth = (int) (imageWidth * (MAX_IMAGE_DIMENSION / (float) imageHeight));
                        imageHeight = MAX_IMAGE_DIMENSION;
                    }
                }

                inputStream = getActivity().getContentResolver().openInputStream(fileUri);
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inSampleSize = scaleFactor;
                options.inPurgeable = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);


                // Decoding failed, retry from the original size with a smaller target
                if (bitmap == null) {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    // The retry starts again from the original dimensions with a 1280 cap.
                    // Example: 4000x3000 gives scaleFactor 3 and target 1280x960.
                    imageWidth = originalWidth;
                    imageHeight = originalHeight;
                    scaleFactor = 1;
                    if (imageWidth >= imageHeight) {
                        if (imageWidth > 1280) {
                            scaleFactor = imageWidth / 1280;

                            imageHeight = (int) (imageHeight * (1280 / (float) imageWidth));
                            imageWidth = 1280;
                        }
                    } else if (imageWidth < imageHeight) {
                        if (imageHeight > 1280) {
                            scaleFactor = imageHeight / 1280;

                            imageWidth = (int) (imageWidth * (1280 / (float) imageHeight));
                            imageHeight = 1280;
                        }
                    }

                    inputStream = getActivity().getContentResolver().openInputStream(fileUri);
                    options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = scaleFactor;
                    options.inPurgeable = true;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                }

                // The subsampled decode is only approximately the target size, so it is resized
                // exactly. If both decodes failed the step is skipped and fileUri still names the
                // original image, which is uploaded unchanged.
                if (bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);

                    FileOutputStream out = null;
                    try {
                        // Writes a quality-80 JPEG into a new app file and only then points
                        // fileUri at it; if writing throws, fileUri keeps its previous value.
                        File photoFile = createImageFile();
                        out = new FileOutputStream(photoFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        fileUri = Uri.fromFile(photoFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                inputStream.close();

                // Sends the image as the "r" part; the first response line is parsed as a JSON
                // array whose first string is the server's file reference.
                multipart.addFilePart("r", fileUri);
                List<String> response = multipart.finish();
                String fileReference = new JSONArray(response.get(0)).getString(0);
                List<BasicNameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("c", AppState.getActualGroup().getId().toString()));
                nameValuePairs.add(new BasicNameValuePair("d_c", String.valueOf(objectId)));
                nameValuePairs.add(new BasicNameValuePair("d_b", String.valueOf(objectType)));

                // Combines the server reference and the user's name as "reference;name.jpg", with
                // ".jpg" appended to whatever name was entered or generated.
                nameValuePairs.add(new BasicNameValuePair("d_d", fileReference + ";" + fileName + ".jpg"));
                nameValuePairs.add(new BasicNameValuePair("d_e", String.valueOf(documentType)));
                nameValuePairs.add(new BasicNameValuePair("d_f", description));

                Response resp = RequestData.getInstance().post(RequestData.prepareUrl("/cnt/mobile/saveDocument", "https://"), nameValuePairs);
                JSONArray errors = null;
                // The response body can only be read once
                String body = resp.body() != null ? resp.body().string() : null;
                // An empty or missing body counts as success; a non-empty body must be a JSON
                // array of error strings.
                if (body != null && !body.equals("")) {
                    errors = new JSONArray(body);
                }
                // Errors are shown in the errors box and the task reports failure; otherwise a
                // leftover errors box from an earlier attempt is hidden on the handler's thread.
                if (errors != null && errors.length() > 0) {
                    showErrors(errors);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            rootView.findViewById(R.id.errors_box).setVisibility(View.GONE);
                        }
                    });

                    ret = true;
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * Closes the progress dialog opened in onPreExecute, then gives feedback. Success clears
         * the preview, description and name and disables Send until a new image is loaded; failure
         * keeps the form as it was.
         */
        @Override
        public void onPostExecute(Boolean result) {
            myDismissDialog(1);
            if (result) {
                Toast.makeText(getActivity(), getString(R.string.file_upload_ok), Toast.LENGTH_LONG).show();
                mImageView.setImageResource(R.drawable.file_placeholder);
                bitmap = null;
                sendBtn.setEnabled(false);

                ((EditText) rootView.findViewById(R.id.file_desc)).setText("");
                ((EditText) rootView.findViewById(R.id.file_name)).setText("");
            } else {
                Toast.makeText(getActivity(), getString(R.string.file_upload_error), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Runs before the background work: replaces the preview with the placeholder and shows a
         * progress dialog tagged "1", the tag onPostExecute dismisses.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mImageView.setImageResource(R.drawable.file_placeholder);
            ProgressDialog progressDialog = ProgressDialog.newInstance(FileFragment.this);
            progressDialog.show(getFragmentManager(), String.valueOf(1));
        }
    }

    /**
     * Posts to the handler because the upload task calls this from its background thread. Entries
     * are separated by a blank line: ["a", "b"] becomes "a\n\nb", and the last entry gets no
     * trailing newline. An entry that cannot be read as a string is logged and skipped.
     */
    public final void showErrors(final JSONArray errors) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                rootView.findViewById(R.id.errors_box).setVisibility(View.VISIBLE);
                TextView errorsView = (TextView) rootView.findViewById(R.id.errors);
                errorsView.setText("");
                // Height is reset to WRAP_CONTENT so the box grows with the number of error lines.
                ViewGroup.LayoutParams params = errorsView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                errorsView.setLayoutParams(params);
                for (int i = 0; i < errors.length(); i++) {
                    try {
                        if (i == errors.length() - 1) {
                            errorsView.append(errors.getString(i));
                        } else {
                            errorsView.append(errors.getString(i) + "\n");
                            errorsView.append("\n");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * When the view was rebuilt while this instance and its bitmap survived, the existing preview
     * is put back on the new ImageView.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }
}
