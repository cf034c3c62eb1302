/*
 * Tests the Convideo window end to end: each test gets a fresh window built on the event thread,
 * reaches its private fields by reflection, and presses its buttons through doClick. Test clips
 * are generated by ffmpeg into a temporary folder, and ffmpeg's own probe output checks what a
 * conversion wrote. Conversions are awaited through the window's process field "p". The close()
 * method destroys that process, so a running conversion ends with its test. Every asynchronous
 * wait goes through waitFor, which fails the test after 60 seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the real window under Xvfb: components are reached by reflection, buttons are pressed
 * with doClick() and the clips are made with ffmpeg.
 */
public class ConvideoTest {
    /**
     * TemporaryFolder gives each test an empty directory, so the same-file test can assert it
     * still holds exactly the one clip.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Built in open(); mainShowsWindowWithHelpText replaces it with the window main() showed, so
     * close() disposes that one instead.
     */
    private Convideo window;

    @Before
    public void open() throws Exception {
        SwingUtilities.invokeAndWait(() -> window = new Convideo());
    }

    @After
    public void close() throws Exception {
        // "p" holds the ffmpeg process the window started, or null if no conversion was ever
        // started.
        Process p = get("p");
        if (p != null) {
            p.destroy();
        }
        SwingUtilities.invokeAndWait(() -> window.dispose());
    }

    /**
     * The cast to T is unchecked: T is inferred at each call site, and a wrong field type fails
     * with ClassCastException only where the result is assigned or used.
     */
    @SuppressWarnings("unchecked")
    private <T> T get(String name) throws Exception {
        Field field = Convideo.class.getDeclaredField(name);
        // getDeclaredField finds only fields declared on Convideo itself, and setAccessible is
        // needed because they are private.
        field.setAccessible(true);
        return (T) field.get(window);
    }

    private String text(String name) throws Exception {
        return this.<JTextField>get(name).getText();
    }

    private String log() throws Exception {
        return this.<JTextArea>get("ausgabeFeldTA").getText();
    }

    private void set(String name, String value) throws Exception {
        JTextField field = get(name);
        // invokeAndWait makes the text change on the event thread and finish before the next step
        // reads or clicks.
        SwingUtilities.invokeAndWait(() -> field.setText(value));
    }

    private void click(String name) throws Exception {
        AbstractButton button = get(name);
        // doClick inside invokeAndWait runs the listeners synchronously, so the assertions right
        // after click see whatever the handler did on the event thread.
        SwingUtilities.invokeAndWait(button::doClick);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any sleep, so a condition that is already true returns
        // at once; after the deadline, the next false result fails with "timed out".
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private static String ffmpeg(String... args) throws Exception {
        // The command is "ffmpeg", "-nostdin", then args; for example, ffmpeg("-i", path) runs a
        // four-element command.
        String[] command = new String[args.length + 2];
        command[0] = "ffmpeg";
        command[1] = "-nostdin";
        System.arraycopy(args, 0, command, 2, args.length);
        // stderr is merged and read to the end before waitFor, so a full pipe cannot stall ffmpeg;
        // ffmpeg -i prints its stream info to stderr, which is how probes get it.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
    }

    private File clip(String name, int seconds) throws Exception {
        File file = new File(tmp.getRoot(), name);
        // For example, clip("clip.mp4", 2) encodes 50 frames of the lavfi test pattern at 320x240
        // and 25 fps as MPEG-4 in an MP4 container.
        ffmpeg("-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + seconds,
                "-c:v", "mpeg4", "-f", "mp4", file.getPath());
        return file;
    }

    /**
     * Presses a "..." button, approves its chooser with the file once it shows, and waits until
     * the button's handler has returned.
     */
    private void choose(String button, String chooserName, File file) throws Exception {
        AbstractButton open = get(button);
        JFileChooser chooser = get(chooserName);
        // invokeLater instead of invokeAndWait: the chooser is modal and the click does not return
        // until it closes, so waiting here would block the test.
        SwingUtilities.invokeLater(open::doClick);
        waitFor(chooser::isShowing);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // This empty task flushes the event queue once more, so the rest of the button's handler
        // runs before the assertions.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Presses Konvertieren and returns the ffmpeg process it starts. */
    private Process startConversion() throws Exception {
        click("konvertierenButton");
        // The click handler stores the process in "p", and this polls until it appears.
        waitFor(() -> get("p") != null);
        return get("p");
    }

    /** Presses Konvertieren and waits until the ffmpeg it starts has ended. */
    private void convert() throws Exception {
        startConversion().waitFor();
    }

    @Test
    public void mainShowsWindowWithHelpText() throws Exception {
        Convideo.main(new String[0]);
        // A one-element array lets the lambda hand back the frame it found.
        Convideo[] shown = new Convideo[1];
        waitFor(() -> {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof Convideo && frame.isShowing()) {
                    shown[0] = (Convideo) frame;
                }
            }
            return shown[0] != null;
        });
        // Disposes the window from open(), which main did not use, before tracking the one main
        // showed.
        SwingUtilities.invokeAndWait(window::dispose);
        window = shown[0];
        assertTrue(log().startsWith("Convideo v1.0"));
        assertTrue(log().contains("Kurzanleitung:"));
    }

    @Test
    public void analyseSetsResolutionOrAsksForSource() throws Exception {
        click("analysierenButton");
        // With no source set, analysis writes only this message to the log.
        assertEquals("Eingabedatei fehlt!", log());

        set("eingabeTF", clip("clip.mp4", 2).getPath());
        click("analysierenButton");
        assertEquals("320", text("horizontalTF"));
        assertEquals("240", text("vertikalTF"));
        assertTrue(log().contains("Auflösung: 320 mal 240"));
    }

    @Test
    public void sourceChooserFillsTargetAndAnalyses() throws Exception {
        File source = clip("clip.mp4", 2);
        File avi = new File(tmp.getRoot(), "clip.avi");
        choose("eingabeButton", "eingabeChooser", source);
        assertEquals("240", text("vertikalTF"));
        assertEquals(source.getAbsolutePath(), text("eingabeTF"));
        assertEquals(avi.getAbsolutePath(), text("ausgabeTF"));
        assertEquals("320", text("horizontalTF"));

        // Copies the clip to the name derived earlier; when the source already ends in .avi,
        // ".avi" is appended, so clip.avi gets the target clip.avi.avi.
        Files.copy(source.toPath(), avi.toPath());
        choose("eingabeButton", "eingabeChooser", avi);
        assertEquals(avi.getAbsolutePath() + ".avi", text("ausgabeTF"));
    }

    @Test
    public void targetChooserFillsTarget() throws Exception {
        File target = new File(tmp.getRoot(), "ziel.avi");
        choose("ausgabeButton", "ausgabeChooser", target);
        assertEquals(target.getAbsolutePath(), text("ausgabeTF"));
    }

    @Test
    public void convertWritesRotatedXvidOrRefusesSameFile() throws Exception {
        File source = clip("clip.mp4", 2);
        set("eingabeTF", source.getPath());
        set("ausgabeTF", source.getPath());
        // Same input and output must be refused: the source keeps its length, no file is added,
        // and the buttons stay in their idle state.
        long length = source.length();
        click("konvertierenButton");
        assertTrue(log().startsWith("Fehler! Bitte überprüfen Sie Eingabe- und Ausgabedatei"));
        assertEquals(length, source.length());
        assertEquals(1, tmp.getRoot().list().length);
        assertTrue(this.<AbstractButton>get("konvertierenButton").isEnabled());
        assertFalse(this.<AbstractButton>get("stoppButton").isEnabled());

        File target = new File(tmp.getRoot(), "ziel.avi");
        set("ausgabeTF", target.getPath());
        set("horizontalTF", "320");
        set("vertikalTF", "240");
        javax.swing.JComboBox<?> rotation = get("rotationBox");
        // Rotating 90 degrees keeps the frame at 320x240 but flips the display aspect, so the
        // probe must report DAR 3:4 instead of 4:3.
        SwingUtilities.invokeAndWait(() -> rotation.setSelectedItem("90° im Uhrzeigersinn"));
        convert();
        String probe = ffmpeg("-i", target.getPath());
        assertTrue(probe, probe.contains("Video: mpeg4") && probe.contains("xvid"));
        assertTrue(probe, probe.contains("320x240") && probe.contains("DAR 3:4"));
    }

    @Test
    public void stoppEndsRunningConversion() throws Exception {
        set("eingabeTF", clip("lang.mp4", 60).getPath());
        set("ausgabeTF", new File(tmp.getRoot(), "ziel.avi").getPath());
        set("horizontalTF", "1920");
        set("vertikalTF", "1080");
        Process ffmpeg = startConversion();
        AbstractButton konvertieren = get("konvertierenButton");
        AbstractButton stopp = get("stoppButton");
        AbstractButton analysieren = get("analysierenButton");
        assertTrue(ffmpeg.isAlive());
        assertTrue(stopp.isEnabled());
        assertFalse(konvertieren.isEnabled());
        assertFalse(analysieren.isEnabled());

        click("stoppButton");
        // waitFor with a timeout returns false if ffmpeg is still alive after ten seconds.
        assertTrue(ffmpeg.waitFor(10, TimeUnit.SECONDS));
        // The buttons are re-enabled after the process ends rather than during the click, so this
        // polls.
        waitFor(analysieren::isEnabled);
        assertTrue(konvertieren.isEnabled());
        assertFalse(stopp.isEnabled());
    }

    @Test
    public void mjpegBoxDisablesGopAndWritesMjpeg() throws Exception {
        set("eingabeTF", clip("clip.mp4", 2).getPath());
        File target = new File(tmp.getRoot(), "ziel.avi");
        set("ausgabeTF", target.getPath());
        // Clicking toggles the check box on, and in the same handler the GOP field is disabled.
        click("mjpegBox");
        assertFalse(this.<JTextField>get("gopTF").isEnabled());
        convert();
        assertTrue(ffmpeg("-i", target.getPath()).contains("Video: mjpeg"));
    }

    @Test
    public void xvidConfigImportsRegFile() throws Exception {
        // REG_STORE names the file the registry import writes to; deleting it first means its
        // content must come from this click.
        File store = new File(System.getenv("REG_STORE"));
        store.delete();
        click("xvidconfButton");
        assertTrue(log().startsWith("Für die Videoanalyse sinnvolle Codec-Einstellungen"));
        assertTrue(log().contains("The operation completed successfully."));
        String values = new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8);
        // Expects the XviD key and the max_key_interval dword 3, separated by a tab.
        assertTrue(values.contains("[HKEY_CURRENT_USER\\Software\\GNU\\XviD]\t\"max_key_interval\"=dword:00000003"));
    }

    @Test
    public void infoRestoresHelpText() throws Exception {
        // Captures the help text shown at start, to be compared after Info restores it.
        String help = log();
        set("eingabeTF", clip("clip.mp4", 2).getPath());
        click("analysierenButton");
        assertFalse(log().equals(help));
        click("infoButton");
        assertEquals(help, log());
    }
}
