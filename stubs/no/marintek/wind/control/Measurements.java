// A stand-in for SIMA's controller API: what the host measured in one time step.
package no.marintek.wind.control;

public class Measurements
{
    private final double omega;
    private final double[] pitchAngle;
    // The host fills in only what it measures; the rest stays zero.
    private final double[] position = new double[6];
    private final double[][] addNodeMeas = new double[6][13];

    public Measurements(double omega, double[] pitchAngle)
    {
        this.omega = omega;
        this.pitchAngle = pitchAngle;
    }

    public double getOmega()
    {
        return omega;
    }

    public double getPitchAngle(int blade)
    {
        return pitchAngle[blade];
    }

    public double[] getPosition()
    {
        return position;
    }

    public double[] getAddNodeMeas(int node)
    {
        return addNodeMeas[node];
    }
}
