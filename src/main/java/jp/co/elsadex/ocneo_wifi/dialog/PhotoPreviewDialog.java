/*
 * Shows one image file in a modal dialog with an OK button. The constructor logs a screen-view
 * event, inflates the layout, wires OK and cancel to dismiss(), and fixes the window size. show()
 * passes the context, image view, progress bar and file to the resizing loader, then opens the
 * dialog at that size. dismiss() stops the loader before closing, and the OK button and
 * cancellation both route through it. A new instance is needed per preview because the loader and
 * dialog are created once in the constructor.
 */
package jp.co.elsadex.ocneo_wifi.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;

import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.async.LoadImageWithResizingExecutor;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEvents;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEventsConstants;
import jp.co.elsadex.ocneo_wifi.utility.DisplayUtils;

public class PhotoPreviewDialog {
    Context context;
    ImageView imageView;
    ProgressBar progressBar;
    private File imagePath;
    private AlertDialog dialog;
    private LoadImageWithResizingExecutor loadImageWithResizingExecutor;
    private Point size;

    /**
     * コンストラクタ
     *
     * @param context - Context
     */
    public PhotoPreviewDialog(final Context context, LayoutInflater inflater, File imgfile, Point size) {
        this.imagePath = imgfile;
        this.context = context;

        FirebaseEvents.screenView(context, FirebaseEventsConstants.FirebaseScreen.ImageDetail);

        loadImageWithResizingExecutor = new LoadImageWithResizingExecutor();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // With no inflater the constructor returns here, so the views, buttons, dialog and size
        // fields all stay null.
        if (inflater == null) {
            return;
        }
        View v = inflater.inflate(R.layout.dialog_photo_preview, null);
        builder.setView(v);
        imageView = v.findViewById(R.id.preview_image);
        progressBar = v.findViewById(R.id.loading_progress);

        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
                // The OK tap is logged with no dialog title, which tapButton sends as an empty
                // string.
                FirebaseEvents.tapButton(context, null, FirebaseEventsConstants.ButtonId.OK, FirebaseEventsConstants.FirebaseScreen.ImageDetail);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismiss();
            }
        });

        dialog = builder.create();
        // Touching outside does nothing, so the dialog closes through OK or through a cancel such
        // as the back key; both reach dismiss().
        dialog.setCanceledOnTouchOutside(false);
        // A null or zero-sized request falls back to the display size with the height cut to 95%;
        // for example, 1080x2400 becomes 1080x2280.
        if (size == null || size.x == 0 || size.y == 0) {
            size = DisplayUtils.getDisplaySize(context);
            size.y = (int) (size.y * 0.95);
        }
        this.size = size;
    }

    /**
     * 写真のプレビューを表示
     */
    public void show() {
        // The image load is skipped when either view was not found in the layout, but the dialog
        // is still shown.
        if (imageView != null && progressBar != null)
            loadImageWithResizingExecutor.loadImageWithResizingExecutor(context, imageView, progressBar, imagePath);
        dialog.show();
        // The width and height are applied to the window once it is shown.
        dialog.getWindow().setLayout(size.x, size.y);
    }

    /**
     * 写真のプレビューを非表示
     */
    public void dismiss() {
        // Any image load still running is stopped before the dialog closes.
        loadImageWithResizingExecutor.cancel();
        dialog.dismiss();
    }
}
