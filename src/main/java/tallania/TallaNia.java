package tallania;

import com.sun.jna.Library;
import com.sun.jna.Native;

import no.marintek.wind.control.Feedback;
import no.marintek.wind.control.IController;
import no.marintek.wind.control.Measurements;

import org.apache.commons.lang3.StringUtils;

public class TallaNia implements IController {
	//Variables
	private int nstep; 
        private float simTime; 
        private float dt; 
        private float Ng=50f; 
        private float[] measPitch; 
        private float[] oldPitchC; 
        private float[] newPitchC; 
        private float oldTorque; 
        private float oldOmegaGf; 
        private float newOmegaGf; 
        private float newTorque; 
        private float genPower=0f; 
        private float[] avrSWAP = new float[200];
        private int[] aviFAIL = new int[1]; 
        private String accINFILE; 
        private String avcOUTNAME; 
        private String avcMSG; 
        private int nblades;

        public interface extController extends Library 
        { 
            /**
             * The library is loaded when INSTANCE is first used, so a missing DLL fails at the
             * first DISCON call.
             */
            public extController INSTANCE = Native.loadLibrary("DISCON.dll", extController.class);

            void DISCON( float[] ptrtoRealArray,  int[] ptrtoIntegerArray,  String filecharptr,  String outcharptr,  String messageout);
        }

	/**
	 * Must be called before step(), which uses the arrays sized here.
	 */
	public void init(double dt, int nblades, String filename) 
	{
            this.nblades=nblades;
            measPitch = new float[nblades];
            oldPitchC = new float[nblades];
            newPitchC = new float[nblades];
            aviFAIL[0] = 1;

            //Initialize variables.
            oldTorque=0f;
            accINFILE=filename.trim();
            // The output name and message each take a 200-space string.
            avcOUTNAME=StringUtils.repeat(" ",  200 );
            avcMSG=StringUtils.repeat(" ", 200);
            this.dt=(float)dt;

            //Initialize avrSWAP
            for (int i=0; i<199; i++) {
                avrSWAP[i]=0f;
            }

            //Set simulation specific values
            nstep=0;

            avrSWAP[0] = 0f;  //Flag for init
            avrSWAP[2] = (float)dt;
            avrSWAP[9] = 0f; //Grid loss

            //Actual number of blades is not transmitted in a real setup. Could be useful info for dll coders.
            avrSWAP[60]=nblades;

            //Send input filename.
            //BEWARE: You need to set one space in the inputfile so that Fortran don't crash while reading empty spaces/strings.
            avrSWAP[48] = 100f; // IUNIT8
            // A 7-character filename is sent as length 8.
            avrSWAP[49] = accINFILE.length()+1.0f; // Reserve one extra character
            avrSWAP[34]=1f;

            //Until a normal sim started, do all steps below
            avrSWAP[50] = 0f;
	}

	public void step(Measurements measurements, Feedback feedback) 
	{
                nstep+=1;
                // The first step reports time zero; with dt = 0.05, step 3 sends 0.1.
                simTime=(nstep-1)*dt;
                //Read input, measurements.
                //Read omega
                final float Omega = (float)measurements.getOmega();

                //Read pitch angle(s)
                for(int i=0; i < nblades; ++i){
                    measPitch[i]=(float)measurements.getPitchAngle(i);
                }

            //Calculate Gen speed
               final float omegaGen = Omega*Ng;

            //INTERACT VARIABLES WITH AVR-SWAP
            //Filled INOUT
            avrSWAP[1]=simTime; // Sim time
            avrSWAP[3]=measPitch[0]; //Blade 1 pitch
            avrSWAP[10]=oldPitchC[0];  //Blade 1, collective pitch
            avrSWAP[13]=genPower; // Power reference
            avrSWAP[14]=genPower; // Power meas
            avrSWAP[19]=omegaGen; // Generator speed
            avrSWAP[20]=Omega; // Rotor speed
            avrSWAP[22]=oldTorque; // Torque meas
            avrSWAP[23]=(float)(measurements.getPosition()[5]);  // Yaw Error
            // Blade 2 and 3 slots are always filled, and newPitchC[1] and [2] are always read
            // back, so nblades must be at least 3 or these lines throw.
            avrSWAP[32]=measPitch[1]; // Blade 2 pitch
            avrSWAP[33]=measPitch[2]; // Blade 3 pitch

            avrSWAP[52]=(float)measurements.getAddNodeMeas(0)[12]; //Tower top fore/aft 
            avrSWAP[53]=0; //Tower top side/side acceleration

            //Rotor azimuth 
            avrSWAP[36]=0;

            //Drivetrain properties. Most of these do not change, i.e. should be done in init.
            avrSWAP[60]=nblades; // number of blades
            avrSWAP[61]=10; //Hub diameter
            avrSWAP[62]=79; //Rotor diameter - must match machine
            avrSWAP[63]=20; //Rotor rated speed, [rpm]

            avrSWAP[82] = (float)measurements.getAddNodeMeas(0)[0]; //hub loads?
            avrSWAP[83] = (float)measurements.getAddNodeMeas(3)[0];

            //Additional node measurements
            avrSWAP[119]=(float)measurements.getAddNodeMeas(1)[0];
            avrSWAP[120]=(float)measurements.getAddNodeMeas(1)[1];
            avrSWAP[121]=(float)measurements.getAddNodeMeas(1)[2];
            avrSWAP[122]=(float)measurements.getAddNodeMeas(2)[5];
            avrSWAP[123]=(float)measurements.getAddNodeMeas(2)[4];
            avrSWAP[124]=(float)measurements.getAddNodeMeas(2)[3];
            avrSWAP[125]=(float)measurements.getAddNodeMeas(2)[11];
            avrSWAP[126]=(float)measurements.getAddNodeMeas(2)[10];
            avrSWAP[127]=(float)measurements.getAddNodeMeas(2)[9];
            avrSWAP[128]=(float)measurements.getAddNodeMeas(4)[0];
            avrSWAP[129]=(float)measurements.getAddNodeMeas(4)[1];
            avrSWAP[130]=(float)measurements.getAddNodeMeas(4)[2];
            avrSWAP[131]=(float)measurements.getAddNodeMeas(5)[0];
            avrSWAP[132]=(float)measurements.getAddNodeMeas(5)[1];
            avrSWAP[133]=(float)measurements.getAddNodeMeas(5)[2];

            //CALL CONTROLLER TO GET THE PITCH AND TORQUE REFERENCES
            aviFAIL[0] = 0;
            // aviFAIL is cleared before every call; only a negative value from DISCON stops the
            // run, and zero or positive continues.
            extController.INSTANCE.DISCON(avrSWAP, aviFAIL, accINFILE, avcOUTNAME, avcMSG);
            if (aviFAIL[0] < 0) throw new IllegalStateException("DISCON failed at t=" + simTime);
            
            newOmegaGf = avrSWAP[84];
            feedback.setGearShaftOmega(newOmegaGf);
            
            newTorque=avrSWAP[46];
            // Uses this step's rotor speed with the new torque; Omega 1.5, Ng 50 and torque 20000
            // give 1500. The result is sent as measured power on the next call.
            genPower = Omega*Ng*newTorque/1000f;
            feedback.setGeneratedPower(genPower);
            
            //setting values in arrays
            newPitchC[0]=avrSWAP[41];
            newPitchC[1]=avrSWAP[42];
            newPitchC[2]=avrSWAP[43];

            // Later calls run with flag 1 until finish() sends -1 for the closing call.
            avrSWAP[0] = 1f;                            //Init flag off after first call

            //SENDING PITCH AND TORQUE SETTINGS TO THE SIMULATOR
            for(int i=0; i<nblades; i++) {
                feedback.setPitchAngleReference(i, newPitchC[i]);
            }

            // The same Ng/1000 factor scales the torque reference, so 20000 becomes 1000.
            feedback.setTorqueReference((double)newTorque*Ng/1000d);      
            oldTorque=newTorque;
            // After the first step both fields hold the same array, so the pitch that DISCON
            // returned last step is what avrSWAP[10] sends on the next call.
            oldPitchC=newPitchC;
            oldOmegaGf=newOmegaGf;
                

	}//step-slutt

	public void finish() 
	{         
            avrSWAP[0] = -1f;
            extController.INSTANCE.DISCON(avrSWAP, aviFAIL, accINFILE, avcOUTNAME, avcMSG);
	}	

}
