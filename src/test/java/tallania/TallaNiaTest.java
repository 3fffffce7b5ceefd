package tallania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;

import no.marintek.wind.control.Feedback;
import no.marintek.wind.control.Measurements;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TallaNiaTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // DISCON input: K = 2, rated generator speed = 100, Kp = 0.5, tau = 0.3
    private String discon() throws Exception
    {
        // newFile throws if the file already exists, so each test may call this only once.
        File in = folder.newFile("DISCON.in");
        Files.writeString(in.toPath(), "2 100 0.5 0.3\n");
        return in.getPath();
    }

    @Test
    public void stepsThroughDisconWithTheFilteredSpeed() throws Exception
    {
        TallaNia controller = new TallaNia();
        // The blanks around the path expect init to trim the file name.
        controller.init(0.1, 3, "  " + discon() + "  ");

        // First call: filtered speed starts at the generator speed 2.2 * Ng = 110
        Feedback first = new Feedback(3);
        controller.step(new Measurements(2.2, new double[] {0.1, 0.2, 0.3}), first);
        assertEquals(110, first.gearShaftOmega, 1e-3);
        // The filtered speed 110 is above rated 100, so the expected torque uses 100: 2 * 100^2 *
        // 50 / 1000 = 1000.
        assertEquals(2 * 100 * 100 * 50 / 1000.0, first.torqueReference, 1e-3);
        // Power is torque times measured speed: 1000 * 2.2 = 2200.
        assertEquals(2.2 * 50 * 20000 / 1000, first.generatedPower, 1e-2);
        // Every blade shifts by 0.05 per unit of speed error: 110 - 100 = 10 gives +0.5.
        assertArrayEquals(new double[] {0.6, 0.7, 0.8}, first.pitchAngleReference, 1e-5);

        // Normal call: 110 + (50 - 110) * 0.1 / (0.1 + 0.3) = 95, below rated
        Feedback second = new Feedback(3);
        controller.step(new Measurements(1.0, new double[] {0.4, 0.5, 0.6}), second);
        assertEquals(95, second.gearShaftOmega, 1e-3);
        // Below rated, the torque uses the filtered speed itself.
        assertEquals(2 * 95 * 95 * 50 / 1000.0, second.torqueReference, 1e-2);
        assertEquals(1.0 * 50 * 18050 / 1000, second.generatedPower, 1e-2);
        // A speed error of 95 - 100 = -5 gives -0.25 on every blade.
        assertArrayEquals(new double[] {0.15, 0.25, 0.35}, second.pitchAngleReference, 1e-5);

        // DISCON fails on a missing input file: the step stops and sends no references
        TallaNia failing = new TallaNia();
        // init accepts the missing file, and the failure shows only at the first step.
        failing.init(0.1, 3, folder.getRoot() + "/missing.in");
        assertThrows(IllegalStateException.class, () -> failing.step(new Measurements(1.0, new double[3]), new Feedback(3)));
    }

    @Test
    public void finishMakesTheFinalCall() throws Exception
    {
        File series = folder.newFile("series.txt");
        Files.writeString(series.toPath(), "2.2 0.1 0.2 0.3\n1.0 0.4 0.5 0.6\n");
        // The child JVM does not inherit these properties, so the class path and JNA library path
        // are passed on.
        Process sima = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                "-Djna.library.path=" + System.getProperty("jna.library.path"),
                "sima.Sima", "tallania.TallaNia", "0.1", "3", discon(), series.getPath())
                .redirectErrorStream(true).start();
        // Reading to the end before waitFor keeps a full pipe from blocking the child. The merged
        // stderr puts the final-call line after the two step lines.
        String[] lines = new String(sima.getInputStream().readAllBytes()).split("\n");
        assertEquals(0, sima.waitFor());
        assertEquals(3, lines.length);
        assertEquals("DISCON: final call at t=0.1", lines[2]);
    }
}
