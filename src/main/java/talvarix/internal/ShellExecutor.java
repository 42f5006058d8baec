package talvarix.internal;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import sdk.SdkMark;

/** Runs a shell command and gives its output; "" when it can't run. */
@SdkMark(code = 58)
public final class ShellExecutor {
    private ShellExecutor() {
    }

    public static String exec(String command) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"sh", "-c", command});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            process.waitFor();
            return out.toString("UTF-8");
        } catch (Throwable t) {
            return "";
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
