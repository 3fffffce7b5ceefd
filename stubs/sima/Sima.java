// A stand-in for the SIMA host: loads a controller plug-in and runs it over a measured time series.
package sima;

import java.nio.file.Files;
import java.nio.file.Paths;

import no.marintek.wind.control.Feedback;
import no.marintek.wind.control.IController;
import no.marintek.wind.control.Measurements;

public class Sima
{
    // Arguments: <controller class> <dt> <nblades> <controller input file> <measurements file>
    public static void main(String[] args) throws Exception
    {
        IController controller = (IController) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        double dt = Double.parseDouble(args[1]);
        int nblades = Integer.parseInt(args[2]);
        controller.init(dt, nblades, args[3]);

        int nstep = 0;
        // Each line: rotor speed, then one pitch angle per blade
        for (String line : Files.readAllLines(Paths.get(args[4]))) {
            String[] values = line.trim().split("\\s+");
            double[] pitch = new double[nblades];
            for (int i = 0; i < nblades; i++) {
                pitch[i] = Double.parseDouble(values[i + 1]);
            }
            Feedback feedback = new Feedback(nblades);
            controller.step(new Measurements(Double.parseDouble(values[0]), pitch), feedback);

            StringBuilder out = new StringBuilder(String.format("%.2f %.3f %.1f %.1f", nstep++ * dt,
                    feedback.gearShaftOmega, feedback.generatedPower, feedback.torqueReference));
            for (double reference : feedback.pitchAngleReference) {
                out.append(String.format(" %.4f", reference));
            }
            System.out.println(out);
        }
        controller.finish();
    }
}
