/*
 * Runs one upload session of image files over an already open kiosk control socket and reports
 * progress and the result through UploadImageTaskCallback. The caller first hands over the socket
 * with its reader and writer, plus the file count and total byte size used to scale the progress
 * bar, then calls uploadImageExecutor, which runs the whole session on one worker thread. cancel()
 * may be called from any thread; it and the worker share the caller's lock and the cancelled and
 * finished flags, so one run sends either END or CANCEL, never both. The worker posts one result
 * callback at its end.
 */
package jp.co.elsadex.ocneo_wifi.connection;

import android.net.Network;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.elsadex.ocneo_wifi.AppIConstants;
import jp.co.elsadex.ocneo_wifi.utility.FirebaseUtil;

/**
 * 画像アップロード処理クラス
 *
 * Sends the selected images to the kiosk over the control socket opened by WifiConnection, on an
 * ExecutorService, with every callback posted to the main looper. Per file, in list order:
 * "SEND <size> <file name>\n", then exactly <size> raw bytes; the kiosk answers one line with a
 * code (0 stored). At the end "END\n" (kiosk answers 0), or "CANCEL\n" when cancelled.
 */
public class UploadImageExecutor {

    private static final String TAG = "UploadImageExecutor";

    private Socket ctlSocket;
    private InputStreamReader reader;
    private OutputStreamWriter writer;
    /**
     * Used only by postProgress to scale the bar, so these must be set before the upload starts.
     */
    private int fileCnt;
    private long totalFileSize;

    /** cancel() と終了判定の排他用（呼び出し元から渡される） */
    private Object lock = new Object();
    /** キャンセル要求あり */
    private volatile boolean cancelled = false;
    /** END/CANCEL の送信を決めた後は、キャンセル要求を受け付けない */
    private boolean finished = false;

    /**
     * 制御用ソケットと、その入出力を設定する。
     */
    public void setCtlSocket(Socket ctlSocket, InputStreamReader reader, OutputStreamWriter writer, Network wifiNetwork) {
        // The reader and writer are expected to wrap this socket's streams: sendFile writes raw
        // bytes to ctlSocket's own output stream between writer lines, and readCode reads the
        // replies through reader.
        this.ctlSocket = ctlSocket;
        this.reader = reader;
        this.writer = writer;
    }

    /** 送信ファイル数を設定する。 */
    public void setFileCnt(int fileCnt) {
        this.fileCnt = fileCnt;
    }

    /** 送信ファイルの合計サイズ(byte)を設定する。 */
    public void setTotalFileSize(long totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    /**
     * 画像アップロードを開始する。
     *
     * @param list     送信する画像のパス（この順で送る）
     * @param progressBar 進捗表示
     * @param callback 結果通知先（メインスレッドで呼ばれる）
     * @param lock     cancel() と終了処理の排他に使うロック
     */
    public void uploadImageExecutor(ArrayList<String> list, ProgressBar progressBar, UploadImageTaskCallback callback, Object lock) {
        // Replaces the default lock object, so from here on cancel() and the worker synchronize on
        // the caller's object.
        this.lock = lock;
        final WifiConnectionResult result = new WifiConnectionResult(list);
        // Starts as an error; only postResult with code 0 turns it into CONNECTION_SUCCESS.
        result.setResultCode(AppIConstants.CONNECTION_ERROR);
        // One worker thread per call; the Handler carries progress and the result back to the main
        // thread, the only thread where progressBar and callback are touched.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Stays 0 if a cancel arrives before the first file, so that case takes the CANCEL
                // path below instead of being reported as an error.
                int code = 0;
                try {
                    // An empty list causes no socket traffic at all and is reported as error 2000.
                    if (list.isEmpty()) {
                        // アップロードファイルなし
                        code = WifiIConstants.ERROR_CODE_2000;
                    } else {
                        // The timeout bounds each blocking read of a kiosk reply; a read that
                        // exceeds it lands in the SocketTimeoutException branch as
                        // ERROR_CODE_TIMEOUT_ERROR.
                        ctlSocket.setSoTimeout(AppIConstants.UPLOAD_TIMEOUT);
                        int sentCnt = 0;
                        for (String path : list) {
                            // キャンセルは次のファイルの前で止める
                            if (cancelled) {
                                break;
                            }
                            File file = new File(path);
                            // length() is read once here and announced in the SEND line; sendFile
                            // then sends exactly this many bytes.
                            long size = file.length();
                            code = sendFile(file, size);
                            // A non-zero reply or 2002 stops the loop; neither END nor CANCEL is
                            // sent, and the code is reported as a failure.
                            if (code != 0) {
                                break;
                            }
                            result.UpdateImageList();
                            // Running total of stored bytes; for example, files of 300 and 900
                            // bytes give 300 and then 1200.
                            result.setuploadsize(result.getuploadsize() + size);
                            // Firebase の transmission_upload_file で送るファイルサイズ
                            FirebaseUtil.image_size_list.add(String.valueOf(size));
                            sentCnt++;
                            postProgress(handler, callback, progressBar, sentCnt, result.getuploadsize());
                        }
                        if (code == 0) {
                            boolean cancel;
                            // Reading cancelled and setting finished in one block closes the race:
                            // a cancel() before this point is seen here and CANCEL is sent, while
                            // one after it is ignored and END goes out.
                            synchronized (lock) {
                                cancel = cancelled;
                                finished = true;
                            }
                            if (cancel) {
                                code = WifiIConstants.ERROR_CODE_OPERATION_CANCELLED;
                                writeCancel();
                            } else {
                                writer.write("END\n");
                                writer.flush();
                                // The reply to END becomes the session result, so a non-zero
                                // answer there is a failure even though every file was stored.
                                code = readCode();
                            }
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // SocketTimeoutException is an IOException, so it is caught before the general
                    // branch in order to keep its own code.
                    Log.d(TAG, "upload timeout : " + e);
                    code = WifiIConstants.ERROR_CODE_TIMEOUT_ERROR;
                } catch (Exception e) {
                    Log.d(TAG, "upload error : " + e);
                    // Any other failure is reported as 3025 with the exception kept in the result.
                    // Examples are a closed connection, a file that shrank, or a reply that is not
                    // a number.
                    code = WifiIConstants.ERROR_CODE_3025;
                    result.setThrowable_CR(e);
                }
                // Also set on the error and empty-list paths, so any later cancel() has no effect.
                synchronized (lock) {
                    finished = true;
                }
                postResult(handler, callback, result, code);
            }
        });
        // The task already submitted still runs to its end; shutdown only lets the thread exit
        // afterwards.
        executorService.shutdown();
    }

    /**
     * アップロードを中止する。送信中のファイルの応答を待ってから、次のファイルの前で止まる。
     * END を送ると決めた後の要求は無視する。
     */
    public void cancel() {
        synchronized (lock) {
            if (!finished) {
                cancelled = true;
            }
        }
    }

    /**
     * 1ファイルを送信し、キオスクの応答コードを返す。
     *
     * @return 0:保存済み、2002:ファイル読込不可、その他:キオスクの応答コード
     */
    private int sendFile(File file, long size) throws IOException {
        InputStream in;
        try {
            in = new FileInputStream(file);
        } catch (IOException e) {
            // FileNotFoundException from the constructor lands here before anything is written, so
            // the stream stays in step with the kiosk.
            Log.d(TAG, "cannot read : " + file + " " + e);
            // 送信ファイルが取得不可
            return WifiIConstants.ERROR_CODE_2002;
        }
        try {
            Log.d(TAG, "SEND " + size + " " + file.getName());
            writer.write("SEND " + size + " " + file.getName() + "\n");
            // コマンド行を先に送ってから、生データを同じソケットへ
            writer.flush();
            // File bytes go straight to the socket stream and are sent unchanged, not through the
            // writer's charset encoding.
            OutputStream out = ctlSocket.getOutputStream();
            byte[] buf = new byte[8192];
            long remain = size;
            while (remain > 0) {
                // Each read is capped at the bytes still announced, so a file that grew after
                // length() was taken is cut at size; for example, size 20000 is read as 8192, 8192
                // and 3616.
                int n = in.read(buf, 0, (int) Math.min(buf.length, remain));
                if (n < 0) {
                    // The kiosk waits for exactly <size> bytes, so a file that shrank cannot be sent.
                    throw new EOFException("file shorter than announced : " + file);
                }
                out.write(buf, 0, n);
                remain -= n;
            }
            out.flush();
        } finally {
            // Closed in finally, so the file handle is released even when a socket write fails.
            in.close();
        }
        return readCode();
    }

    /**
     * キオスクの応答を1行読み、コードとして返す。
     */
    private int readCode() throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        // Reads one character at a time up to '\n' and never past it, so no following reply is
        // consumed; trim() also drops a trailing '\r'.
        while ((c = reader.read()) != '\n') {
            if (c == -1) {
                throw new EOFException("connection closed by kiosk");
            }
            line.append((char) c);
        }
        Log.d(TAG, "reply : " + line);
        // A non-numeric line throws NumberFormatException, which the worker reports as 3025.
        return Integer.parseInt(line.toString().trim());
    }

    /**
     * CANCEL を送る。送れなくてもキャンセルとして報告する（切断でもキオスクは破棄する）。
     */
    private void writeCancel() {
        try {
            writer.write("CANCEL\n");
            writer.flush();
        } catch (IOException e) {
            Log.d(TAG, "CANCEL not sent : " + e);
        }
    }

    /**
     * 処理済み件数と進捗バーをメインスレッドで更新する。
     */
    private void postProgress(Handler handler, final UploadImageTaskCallback callback, final ProgressBar progressBar, final int sentCnt, final long uploadedSize) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onProcessUploadImage(sentCnt);
                if (progressBar != null) {
                    // 送信済みバイト数の割合。合計サイズ 0 のときは件数の割合
                    if (0 < totalFileSize) {
                        progressBar.setProgress((int) (uploadedSize * progressBar.getMax() / totalFileSize));
                    } else if (0 < fileCnt) {
                        progressBar.setProgress(sentCnt * progressBar.getMax() / fileCnt);
                    }
                }
            }
        });
    }

    /**
     * 結果をメインスレッドで通知する。終了時間は通知の時点で設定する。
     */
    private void postResult(Handler handler, final UploadImageTaskCallback callback, final WifiConnectionResult result, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                result.setuploadendtime(System.currentTimeMillis());
                if (code == 0) {
                    result.setResultCode(AppIConstants.CONNECTION_SUCCESS);
                    callback.onSuccessUploadImage(result);
                } else if (code == WifiIConstants.ERROR_CODE_OPERATION_CANCELLED) {
                    result.setErrorCode(code);
                    // Only the cancel path also gets a message text from WifiConnectionUtil;
                    // failures carry just the code.
                    result.setErrorMessage(WifiConnectionUtil.checkErrorCode(code, ""));
                    callback.onCancel(result);
                } else {
                    result.setErrorCode(code);
                    callback.onFailedUploadImage(result);
                }
            }
        });
    }
}
