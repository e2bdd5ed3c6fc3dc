/*
 * Gathers static helpers for the photo-frame screens: bitmap scaling and asset decoding, directory
 * and file handling, saving an image into the public Pictures gallery, blend-mode tables,
 * localized background lookup, day-change checks, and a single shared progress dialog. The
 * blend-mode lists and the code map are built lazily into static fields and then reused.
 * showProgressDialog, setProgressPercent and dismissProgressDialog all work on the same static
 * dialog and text view, so only one progress dialog exists at a time. saveImageToGallery relies on
 * copyFile and getFileUri for devices below Android Q.
 */
package com.belbetec.valentine;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.belbetec.valentine.photoeditor.model.CategoryBackground;
import com.skyphotoeditor.valentinedayphotoframes.R;
import com.ypx.imagepicker.bean.MimeType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import pl.aprilapps.easyphotopicker.ChooserType;
import pl.aprilapps.easyphotopicker.EasyImage;

public class AppUtils {

    /**
     * Lazily filled caches. The first getter call builds the list or map, and every later call
     * returns that same instance, so a caller that changes it changes it for all callers.
     */
    private static ArrayList<PorterDuffXfermode> blendModes;
    private static ArrayList<PorterDuffXfermode> basicBlendModes;
    private static Map<Integer, Integer> codeMap;
    public static String assetRoot = "file:///android_asset/";
    /**
     * Starts with a slash because it is joined straight onto the Pictures directory path and onto
     * DIRECTORY_PICTURES with no separator.
     */
    public static String frameFolder = "/ValentinePhotoFrame";
    private static EasyImage mediaPicker;
    public static boolean isEnabled;

    public static String createdPicFolder = "CreatedPic";
    public static String frameDirName="ValentineFrame";
    public static String templateDirName="ValentineTemplate";
    public static String assetBasePath ="file:///android_asset/";

    public static String fontFolder = "ValentinePhotoEditor/Font";
    public static String templatePathKey = "templatePath";
    public static String overlayPathKey = "overlayPath";
    public static String effectPathKey = "effectPath";
    public static String filterDirectoryKey = "FilterDirectory";
    public static String fontDirectoryKey = "FontDirectory";
    public static String appOpenCountKey = "AppOpenCount";
    public static String isRateKey = "IsRate";
    /**
     * Only one progress dialog exists at a time. showProgressDialog sets it, setProgressPercent
     * writes into progressText, and dismissProgressDialog clears it.
     */
    private static Dialog progressDialog;
    private static TextView progressText;

    /**
     * Uses a single factor, width divided by the source width, on both axes, so the aspect ratio
     * is kept. For example, a 400x300 bitmap asked for width 200 gets factor 0.5 and becomes
     * 200x150.
     */
    public static Bitmap scaleBitmapToWidth(Bitmap bitmap,int width) {
        int intrinsicWidth = 1;
        if (bitmap != null) {
            try {
                intrinsicWidth = bitmap.getWidth();
            } catch (NullPointerException e) {
                throw new NoSuchElementException("Can't find bitmap on given view/drawable");
            }
        }
        int intrinsicHeight = bitmap.getHeight();
        float scaleWidth =  ((float) width) / intrinsicWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        // The filter flag is true, so the scaled pixels are bilinearly filtered instead of
        // nearest-neighbour sampled.
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, intrinsicWidth,  intrinsicHeight , matrix, true);
        return resizedBitmap;
    }

    /**
     * The directory sits beside the cache directory, under the cache directory's parent, and not
     * inside it. The path string is returned whether or not mkdirs succeeded.
     */
    public static String getOrCreateCacheDir(Context context, String dirName){
        if (fileExists(context.getCacheDir().getParent() + "/" + dirName)){
            return context.getCacheDir().getParent() + "/" + dirName;
        } else {
            new File(context.getCacheDir().getParent() + "/" + dirName).mkdirs();
            return context.getCacheDir().getParent() + "/" + dirName;
        }
    }

    /**
     * Resolves to the public Pictures directory plus frameFolder. Any exception while creating it
     * is only printed, and the File is returned even if the directory could not be made.
     */
    public static File getFrameSaveDir(Context context) {
        File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +frameFolder);
        try
        {
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return saveDir;
    }

    /**
     * Returns the given path unchanged whether or not mkdirs succeeded. Intermediate directories
     * are created as needed.
     */
    public static String ensureDirExists(Context context,String name){
        if(fileExists(name)){
            return name;
        }else{
            new File(name).mkdirs();
            return name;
        }
    }


    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the field makes setProgressPercent a no-op until a new dialog is shown.
            progressDialog = null;
        }
    }


    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    public static Bitmap loadAssetBitmap(Context context,String assetPath) {
        Bitmap bitmap = null;
        AssetManager assetManager = context.getAssets();
        // try-with-resources closes the asset stream even when decoding fails. decodeStream
        // returns null for data it cannot decode, and that null is passed through.
        try (InputStream iStream = assetManager.open(assetPath)) {
            bitmap = BitmapFactory.decodeStream(iStream);
        } catch (IOException e) {
            Log.e("", "");
        }
        return bitmap;
    }

    public static String getCurrentDate() {
        // Formats in the device's default time zone with the same "dd MM yyyy" pattern that
        // hasOneDayPassed parses, so stored values from here can be compared there.
        DateFormat dateFormat = new SimpleDateFormat("dd MM yyyy");
        Calendar cal = Calendar.getInstance();
        String date=dateFormat.format(cal.getTime());
        return date;
    }

    /**
     * The first caller's Activity is used to build the picker, and later calls return that cached
     * picker whatever Activity they pass. It offers camera and gallery, allows a single item, and
     * does not copy picks to the public gallery.
     */
    public static EasyImage getMediaPicker(Activity activity) {
        if (mediaPicker != null) {
            return mediaPicker;
        }
        mediaPicker = new EasyImage.Builder(activity).setChooserTitle("Pick media").setCopyImagesToPublicGalleryFolder(false).setChooserType(ChooserType.CAMERA_AND_GALLERY).setFolderName("BlendImageSelect").allowMultiple(false).build();
        return mediaPicker;
    }

    /**
     * The result includes the dot, for example "img.jpg" gives ".jpg". A name with no dot, or
     * whose only dot is at index 0 such as ".hidden", gives "". saveImageToGallery uses
     * MimeTypeMap instead, which returns the extension without a dot.
     */
    public static String getFileExtension(String path){
        String extension = "";
        if (path.lastIndexOf(".") > 0) {
            extension = path.substring(path.lastIndexOf("."), path.length());
        }
        return extension;
    }

    public static Set<MimeType> getSupportedImageFormats(){
        // Builds a new set on each call, so callers may change it without affecting others.
        Set<MimeType> supportedImageFormats = new HashSet<>();
        supportedImageFormats.add(MimeType.JPEG);
        supportedImageFormats.add(MimeType.PNG);
        supportedImageFormats.add(MimeType.WEBP);
        return supportedImageFormats;
    }

    public static ArrayList<PorterDuffXfermode> getBlendModes() {
        if (blendModes != null) {
            return blendModes;
        }
        blendModes = new ArrayList<>();
        // Index 0 is null so that the first choice means no transfer mode, since a null xfermode
        // on a Paint draws normally. The other positions are the index that getCodeMap values
        // point to.
        blendModes.add(null);
        blendModes.add(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        blendModes.add(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        blendModes.add(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        blendModes.add(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        blendModes.add(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        blendModes.add(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        blendModes.add(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        blendModes.add(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        blendModes.add(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        blendModes.add(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        blendModes.add(new PorterDuffXfermode(PorterDuff.Mode.DST));
        blendModes.add(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        blendModes.add(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        blendModes.add(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        blendModes.add(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        blendModes.add(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        blendModes.add(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        blendModes.add(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        return blendModes;
    }

    public static ArrayList<PorterDuffXfermode> getBasicBlendModes() {
        if (basicBlendModes != null) {
            return basicBlendModes;
        }
        basicBlendModes = new ArrayList<>();
        // A shorter list with the same first six entries as getBlendModes, plus ADD at index 6.
        basicBlendModes.add(null);
        basicBlendModes.add(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        basicBlendModes.add(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        basicBlendModes.add(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        basicBlendModes.add(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        basicBlendModes.add(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        basicBlendModes.add(new PorterDuffXfermode(PorterDuff.Mode.ADD));

        return basicBlendModes;
    }

    // Maps an index in the basic blend modes to the same mode's index in the full list
    public static Map<Integer, Integer> getCodeMap() {
        if (codeMap != null) {
            return codeMap;
        }
        codeMap = new HashMap<>();
        // Indexes 0 to 5 are in the same place in both lists. ADD is at index 6 here but at index
        // 17 in getBlendModes, after SRC through XOR, so 6 maps to 17.
        codeMap.put(0, 0);
        codeMap.put(1, 1);
        codeMap.put(2, 2);
        codeMap.put(3, 3);
        codeMap.put(4, 4);
        codeMap.put(5, 5);
        codeMap.put(6, 17);

        return codeMap;
    }

    /**
     * On Q and later, inserts a MediaStore entry under Pictures/frameFolder and streams the file
     * into it. Below Q, copies into the public folder and returns a file or provider URI, or null
     * if the folder cannot be made. Either way a failed copy returns null. The file name is
     * "sticker_" plus the current millis plus the source extension.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static  Uri  saveImageToGallery(Activity activity , File imageFileTosave) {
        // Takes the extension without a dot, so "a/b.png" gives "png". It is used both for the
        // file name and for the "image/" MIME type.
        String extenTion = MimeTypeMap.getFileExtensionFromUrl(imageFileTosave.toString());
        String fileName = "sticker_" + System.currentTimeMillis() + "." + extenTion;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            final ContentResolver resolver = activity.getContentResolver();
            Uri contentUri;
            final ContentValues contentValues = new ContentValues();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String path = Environment.DIRECTORY_PICTURES+frameFolder;
                 File folder = new File(path);
                 if(folder.exists()){
                     new File(path).mkdir();
                 }
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + frameFolder);
                contentValues.put(MediaStore.Images.Media.TITLE, fileName);
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/"+ extenTion);
                // IS_PENDING 1 hides the new entry from other apps until the copy finishes and the
                // update below sets it to 0.
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
                // insert may return null. The copy below then fails and null is returned.
                contentUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);
            } else {
                File saveDir = getFrameSaveDir(activity);
                File filePath = new File(saveDir.getAbsolutePath(), fileName);
                contentValues.put(MediaStore.Images.Media.TITLE, fileName);
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/"+ extenTion);
                contentValues.put(MediaStore.Images.Media.DATA, filePath.getAbsolutePath());
                contentUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            final Uri uri = contentUri;
            // "w" opens the MediaStore entry for writing. The source file is streamed through an 8
            // KB buffer into the descriptor, and all three resources are closed by
            // try-with-resources.
            try (ParcelFileDescriptor parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(uri, "w");
                 FileOutputStream fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                 InputStream inputStream = new FileInputStream(imageFileTosave))
            {
                byte[] buf = new byte[8192];
                int len;
                while ((len = inputStream.read(buf)) > 0)
                {
                    fileOutputStream.write(buf, 0, len);

                }

            }
            catch (Exception e) {
                e.printStackTrace();
                // A failed copy removes the pending entry and returns null.
                if (uri != null) activity.getContentResolver().delete(uri, null, null);
                return null;
            }
            // Only IS_PENDING is sent in this update, so the entry becomes visible with the values
            // set at insert time.
            contentValues.clear();
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            activity.getContentResolver().update(uri, contentValues, null, null);

            return uri;
        }
        else
        {
            // Without MediaStore, the copy goes straight into the public Pictures folder plus
            // frameFolder. isPresent stays true when the folder already exists, and otherwise
            // takes the result of mkdirs.
            File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + frameFolder   );

            boolean isPresent = true;
            if (!saveDir.exists()) {
                 isPresent = saveDir.mkdirs();
            }
            if (isPresent) {
                File filePath = new File(saveDir, fileName);
                if (copyFile(imageFileTosave ,filePath)) {
                    Uri uri = getFileUri(activity,filePath);
                    return uri ;
                }
            }
            return null;
        }
    }

    /**
     * selectedLanguage must not be null, because a switch on a null String throws
     * NullPointerException. A code not listed, such as "xx", leaves newBackground at "" and so
     * falls back to the English background.
     */
    public static String getBackgroundForLanguage(String selectedLanguage, CategoryBackground background)
    {
        String newBackground = "";
        switch (selectedLanguage) {
            case "ar":
                newBackground = background.getAr();
                break;
            case "tr":
                newBackground = background.getTr();
                break;
            case "da":

                newBackground = background.getDa();
                break;
            case "de":

                newBackground = background.getDe();
                break;
            case "el":

                newBackground = background.getEl();
                break;
            case "en":

                newBackground = background.getEn();
                break;
            case "es":

                newBackground = background.getEs();
                break;
            case "fa":

                newBackground = background.getFa();
                break;
            case "fr":

                newBackground = background.getFr();
                break;
            case "hi":

                newBackground = background.getHi();
                break;
            case "in":

                newBackground = background.getIn();
                break;
            case "it":

                newBackground = background.getIt();
                break;
            case "iw":

                newBackground = background.getIw();
                break;
            case "ja":

                newBackground = background.getJa();
                break;
            case "ko":

                newBackground = background.getKo();
                break;
            case "ms":

                newBackground = background.getMs();
                break;
            case "nl":

                newBackground = background.getNl();
                break;
            case "pl":

                newBackground = background.getPl();
                break;
            case "pt":

                newBackground = background.getPt();
                break;
            case "ro":

                newBackground = background.getRo();
                break;
            case "ru":

                newBackground = background.getRu();
                break;
            case "sk":

                newBackground = background.getSk();
                break;
            case "sv":

                newBackground = background.getSv();
                break;
            case "th":

                newBackground = background.getTh();
                break;
            case "zh":

                newBackground = background.getZh();
                break;
        }

        // Also covers a listed language whose localized getter returns an empty string, which then
        // falls back to English as well.
        if (newBackground.equals("")){
            newBackground = background.getEn();
        }
        return newBackground;
    }

    /**
     * Returns false for an empty stored date and for any date that fails to parse. Otherwise both
     * dates are parsed as midnight UTC and compared in whole days.
     */
    public static boolean hasOneDayPassed(Context mContext,String previousDate) {
        String currentDate=getCurrentDate();
        if (previousDate.equals("")){
            return false;
        }else {
            // Parses the date
            SimpleDateFormat myFormat = new SimpleDateFormat("dd MM yyyy");
            // UTC days are all 24 hours long, so a daylight-saving change still counts as a day.
            myFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date1 = null;
            Date date2 = null;

// Sets the date to two variables
            long difference = 0;
            try {
                date1 = myFormat.parse(currentDate);
                date2 = myFormat.parse(previousDate);
                 // A stored date one calendar day earlier gives 86,400,000 ms. A stored date in
                 // the future gives a negative difference.
                 difference = date1.getTime() - date2.getTime();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }


// The difference in days
            long differenceInDays = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
            if (differenceInDays >= 1){
                return true;
            }else  {
                return false;
            }

        }

    }

    public static Uri getFileUri(Context context , File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
             Uri uri = Uri.fromFile(file);
             return uri;
        }
        else{

           return FileProvider.getUriForFile(context, "com.skyphotoeditor.valentinedayphotoframes.provider", file);

        }

    }


    public static boolean fileExists(String fileName){
        File file = new File(fileName);
        return file.exists();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Returns false when there is no active network at all, and also when one exists but is
        // not yet connected.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * Returns false when the copy failed; errors are only logged.
     */
    private static boolean copyFile(File src, File dst) {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 only at end of stream. A zero-byte read still loops, so the copy
            // ends only at the true end of the file.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setProgressPercent(int downloadProgressPercent) {
        if (progressDialog != null && progressDialog.isShowing()) {
            // For example, 42 shows as "42%". Nothing happens unless a dialog from
            // showProgressDialog is currently showing.
            progressText.setText(downloadProgressPercent + "%");
        }

    }

    public static Bitmap scaleBitmapToFit(Bitmap bm, float scaleWidth, float scaleHeight) {

        if (bm != null) {
            float intrinsicWidth = bm.getWidth();
            float intrinsicHeight = bm.getHeight();

            // Taking the smaller of the two ratios makes the result fit inside the box with its
            // aspect ratio kept, and the image can be upscaled as well. For example, 1000x500 into
            // 400x400 gives ratios 0.4 and 0.8, so 0.4 is used and the result is 400x200.
            float ratio = Math.min((scaleWidth / intrinsicWidth), (scaleHeight / intrinsicHeight));

            Bitmap scaledBitmap = Bitmap.createBitmap(Math.round(intrinsicWidth * ratio),
                    Math.round(intrinsicHeight * ratio),
                    Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(scaledBitmap);

            Matrix m = new Matrix();
            m.postScale(ratio, ratio);
            Paint paint = new Paint();

            // Filtering smooths the result when the bitmap is drawn through a non-unit scale
            // matrix.
            paint.setFilterBitmap(true);

            c.drawBitmap(bm, m, paint);

            return scaledBitmap;
        }
        // A null bitmap gives null instead of throwing.
        return null;
    }


    public static void showMessageToast(Activity mActivity ,String txtMessage){
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // The custom layout is inflated with no parent, because it becomes the Toast's own view
        // below.
        View layout = inflater.inflate(R.layout.message_layout, null);

        final ImageView imgIcon  = layout.findViewById(R.id.img_icon);
        TextView textMessage = layout.findViewById(R.id.txt_message);
        textMessage.setText(txtMessage);

        final Toast toast = new Toast( mActivity );
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        // Shows the inflated layout instead of the default toast text view, at the bottom of the
        // screen, with a long duration.
        toast.setView(layout);
        toast.show();
    }


    /**
     * The context must be an Activity, or the cast throws. Each call dismisses a dialog still
     * showing before it replaces the static dialog. Only ads == 3 changes the text.
     */
    public static void showProgressDialog(Context context, int ads) {
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        dismissProgressDialog();
        progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dotsprogres);
        // Not cancelable, so back and outside taps do not close it. Only dismissProgressDialog
        // removes it.
        progressDialog.setCancelable(false);

        progressText = progressDialog.findViewById(R.id.txt_progress);

        // A transparent window background leaves only the layout's own drawing visible.
        if (progressDialog.getWindow() != null)
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
        if (ads == 3) {
            progressText.setText(context.getResources().getString(R.string.loading_ads));
        }
    }
    /**
     * Uses the system display density and truncates. For example, 10 dp at density 2.75 gives
     * 27.5, which becomes 27 px.
     */
    public static int dpToPx(int dp) {
        return  (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Builds a 7-Zip "x" command with both paths in single quotes. The output directory is joined
     * to -o with no space, as 7-Zip expects, so "a.7z" and "/out" give "7z x 'a.7z' '-o/out' ".
     */
    public static String build7zExtractCommand(String sourcePath , String destPath ){
        return String.format("7z x '%s' '-o%s' ",sourcePath , destPath);
    }

    /**
     * Returns true once System.loadLibrary succeeds. It returns false when the library cannot be
     * linked or another exception such as SecurityException is thrown.
     */
    public static boolean loadNativeLibrary(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (UnsatisfiedLinkError | Exception e) {
        }
        return false;
    }

}
