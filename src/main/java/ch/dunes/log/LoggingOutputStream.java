package ch.dunes.log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;

import org.slf4j.Logger;

/**
 * Output stream that sends each line written to it to a logger. What the logger itself writes to
 * the redirected stream while logging (a console appender) goes to the stream that was replaced,
 * so logging never loops back into the logger.
 */
public class LoggingOutputStream extends OutputStream {

    /**
     * Set on a thread only while flushLine calls the logger. What is written then goes to
     * original, which breaks the loop when a console appender writes to the redirected System.out.
     */
    private static final ThreadLocal<Boolean> LOGGING = new ThreadLocal<Boolean>();

    private final Logger logger;
    private final boolean error;
    private final PrintStream original;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    /**
     * @param error    log lines at error level instead of info
     * @param original stream that receives what is written while the logger runs
     */
    public LoggingOutputStream(Logger logger, boolean error, PrintStream original) {
        this.logger = logger;
        this.error = error;
        this.original = original;
    }

    /**
     * Sends System.out to the logger at info level and System.err at error level.
     */
    public static void redirectOutAndErr(Logger logger) {
        // Taken before replacing them, so the console appenders still reach the real streams.
        PrintStream out = System.out;
        PrintStream err = System.err;
        System.setOut(new PrintStream(new LoggingOutputStream(logger, false, out), true));
        System.setErr(new PrintStream(new LoggingOutputStream(logger, true, err), true));
    }

    @Override
    public void write(int b) {
        // Bytes written by the logger itself bypass the line buffer.
        if (LOGGING.get() != null) {
            original.write(b);
            return;
        }
        synchronized (this) {
            // Bytes are buffered and decoded together in flushLine, so multi-byte characters stay
            // whole.
            if (b == '\n') {
                flushLine();
            } else {
                line.write(b);
            }
        }
    }

    /**
     * Logs the pending text as a line, if there is any.
     */
    @Override
    public void flush() {
        if (LOGGING.get() != null) {
            original.flush();
            return;
        }
        synchronized (this) {
            // An empty buffer logs nothing, so a flush right after a newline adds no blank line.
            if (line.size() > 0) {
                flushLine();
            }
        }
    }

    private void flushLine() {
        String text = new String(line.toByteArray(), Charset.defaultCharset());
        line.reset();
        // Drops the '\r' of a "\r\n" separator: "abc\r" is logged as "abc".
        if (text.endsWith("\r")) {
            text = text.substring(0, text.length() - 1);
        }
        // The mark is removed in finally, so a failing logger does not leave the thread sending
        // everything to original.
        LOGGING.set(Boolean.TRUE);
        try {
            if (error) {
                logger.error(text);
            } else {
                logger.info(text);
            }
        } finally {
            LOGGING.remove();
        }
    }
}
