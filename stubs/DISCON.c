/* A stand-in for the turbine's external DISCON controller: speed filter, torque law and pitch law, written from TallaNia's calls. */
#include <stdio.h>

/* torque gain, rated generator speed, pitch gain, filter time constant; the filtered generator speed */
static float K, rated, Kp, tau, speed;

void DISCON(float *avrSWAP, int *aviFAIL, const char *accINFILE, char *avcOUTNAME, char *avcMSG)
{
    static const int measPitch[3] = {3, 32, 33};
    float dt = avrSWAP[2];

    if (avrSWAP[0] == -1) {
        printf("DISCON: final call at t=%g\n", avrSWAP[1]);
        fflush(stdout);
        return;
    }
    if (avrSWAP[0] == 0) {
        FILE *in = fopen(accINFILE, "r");
        int read = in ? fscanf(in, "%f %f %f %f", &K, &rated, &Kp, &tau) : 0;
        if (in)
            fclose(in);
        if (read != 4) {
            fprintf(stderr, "DISCON: cannot read K, rated speed, Kp and tau from '%s'\n", accINFILE);
            *aviFAIL = -1;
            return;
        }
        speed = avrSWAP[19];
    } else {
        speed += (avrSWAP[19] - speed) * dt / (dt + tau);
    }

    float limited = speed < rated ? speed : rated;
    avrSWAP[84] = speed;
    avrSWAP[46] = K * limited * limited;
    for (int b = 0; b < 3; b++) {
        float pitch = avrSWAP[measPitch[b]] + Kp * (speed - rated) * dt;
        avrSWAP[41 + b] = pitch > 0 ? pitch : 0;
    }
}
