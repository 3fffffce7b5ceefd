// A stand-in for SIMA's controller API: what the controller demands, kept for the host to read.
package no.marintek.wind.control;

public class Feedback
{
    public double gearShaftOmega;
    public double generatedPower;
    public double torqueReference;
    public final double[] pitchAngleReference;

    public Feedback(int nblades)
    {
        pitchAngleReference = new double[nblades];
    }

    public void setGearShaftOmega(double omega)
    {
        gearShaftOmega = omega;
    }

    public void setGeneratedPower(double power)
    {
        generatedPower = power;
    }

    public void setPitchAngleReference(int blade, double angle)
    {
        pitchAngleReference[blade] = angle;
    }

    public void setTorqueReference(double torque)
    {
        torqueReference = torque;
    }
}
