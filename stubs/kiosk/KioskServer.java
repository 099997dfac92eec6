package kiosk;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the print kiosk, a device this workplace lacks: the TCP server on port 1234 that
 * the app reaches over the kiosk's Wi-Fi. Not the kiosk's own software; written from what the
 * app's WifiConnection and UploadImageExecutor send and expect.
 *
 * Protocol on one connection (text lines end in "\n", UTF-8, the app's default charset):
 *   1. the app writes its device info with no line end; the kiosk answers "OK" (no line end
 *      either: the app takes the reply with one read of up to 32 chars, so a late line end
 *      would be read as the first upload reply).
 *   2. per file: "SEND <size> <file name>", then exactly <size> raw bytes; the kiosk answers
 *      0 stored, 2001 name already sent in this session, 2003 over 10 MB, 2004 extension not
 *      accepted. A refused file's bytes are still read so the stream stays in step.
 *   3. "END": the session's files move into the folder, answer 0. "CANCEL" or a dropped
 *      connection: the session's files are discarded.
 *
 * Run alone: java stubs/kiosk/KioskServer.java [port] [folder]   (port 1234, folder kiosk-files)
 * In-process: new KioskServer(port, folder).start(); ... close();
 */
public class KioskServer implements Closeable {

    public static final int DEFAULT_PORT = 1234;
    static final long MAX_SIZE = 10L * 1024 * 1024;
    /** the picture extensions the app accepts (mime_array_for_p) */
    static final List<String> EXTENSIONS = Arrays.asList("jpg", "jpeg", "jpe", "tif", "tiff", "bmp", "png");

    private final int port;
    private final File folder;
    private ServerSocket serverSocket;
    private volatile Socket client;
    private volatile String deviceInfo;
    private Thread thread;

    public KioskServer(int port, File folder) {
        this.port = port;
        this.folder = folder;
    }

    /** Binds the port on all local interfaces and serves one connection at a time. */
    public void start() throws IOException {
        Files.createDirectories(folder.toPath());
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(port));
        thread = new Thread(this::acceptLoop, "kiosk-" + port);
        thread.setDaemon(true);
        thread.start();
    }

    /** The device info of the last handshake, or null before any. */
    public String getDeviceInfo() {
        return deviceInfo;
    }

    /** Stops listening; a session still open is dropped, so its files are discarded. */
    @Override
    public void close() throws IOException {
        if (serverSocket == null) {
            return;
        }
        serverSocket.close();
        Socket s = client;
        if (s != null) {
            s.close();
        }
        try {
            thread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try (Socket s = serverSocket.accept()) {
                client = s;
                serve(s);
            } catch (IOException | RuntimeException e) {
                log("connection ended: " + e);
            } finally {
                client = null;
            }
        }
    }

    private void serve(Socket s) throws IOException {
        InputStream in = new BufferedInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();

        byte[] buf = new byte[256];
        int n = in.read(buf);
        if (n < 0) {
            return;
        }
        deviceInfo = new String(buf, 0, n, StandardCharsets.UTF_8);
        log("device: " + deviceInfo);
        out.write("OK".getBytes(StandardCharsets.UTF_8));
        out.flush();

        Path session = Files.createTempDirectory("kiosk-session");
        Set<String> names = new HashSet<>();
        boolean kept = false;
        try {
            String line;
            while ((line = readLine(in)) != null) {
                if (line.startsWith("SEND ")) {
                    String[] part = line.split(" ", 3);
                    long size = Long.parseLong(part[1]);
                    String name = new File(part[2]).getName();
                    int code = check(names, name, size);
                    Path target = session.resolve(name);
                    try (OutputStream file = code == 0 ? Files.newOutputStream(target) : OutputStream.nullOutputStream()) {
                        copy(in, file, size);
                    }
                    if (code == 0) {
                        names.add(name);
                    }
                    log("SEND " + name + " " + size + " -> " + code);
                    reply(out, code);
                } else if (line.equals("END")) {
                    for (String name : names) {
                        Files.move(session.resolve(name), folder.toPath().resolve(name), StandardCopyOption.REPLACE_EXISTING);
                    }
                    kept = true;
                    log("END: " + names.size() + " file(s) kept in " + folder);
                    reply(out, 0);
                    return;
                } else {
                    // CANCEL, or anything the kiosk does not know
                    log(line + ": session discarded");
                    return;
                }
            }
            log("dropped: session discarded");
        } finally {
            if (!kept) {
                for (String name : names) {
                    Files.deleteIfExists(session.resolve(name));
                }
            }
            Files.deleteIfExists(session);
        }
    }

    private static int check(Set<String> names, String name, long size) {
        if (names.contains(name)) {
            return 2001;
        }
        if (size > MAX_SIZE) {
            return 2003;
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0 || !EXTENSIONS.contains(name.substring(dot + 1).toLowerCase())) {
            return 2004;
        }
        return 0;
    }

    /** Reads exactly size bytes from in into out. */
    private static void copy(InputStream in, OutputStream out, long size) throws IOException {
        byte[] buf = new byte[8192];
        while (size > 0) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, size));
            if (n < 0) {
                throw new IOException("connection dropped in a file");
            }
            out.write(buf, 0, n);
            size -= n;
        }
    }

    /** One line without its line end; null when the connection ends first. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                return null;
            }
            line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8).replace("\r", "");
    }

    private static void reply(OutputStream out, int code) throws IOException {
        out.write((code + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static void log(String message) {
        System.out.println("[kiosk] " + message);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : "kiosk-files");
        new KioskServer(port, folder).start();
        log("listening on port " + port + ", storing in " + folder.getAbsolutePath());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            // ends
        }
    }
}
