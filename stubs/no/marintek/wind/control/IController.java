// A stand-in for SIMA's controller API: the interface that a controller plug-in implements.
package no.marintek.wind.control;

public interface IController
{
    void init(double dt, int nblades, String filename);

    void step(Measurements measurements, Feedback feedback);

    void finish();
}
