/**********************************************************************************************************
* basically a global class. It is not instantiated and contains loads of nifty little tools
***********************************************************************************************************/

public class useful {
	static Score theScore;
	
	//converts a negative 2's compliment byte value to its unsigned int value
	static int fix2sCompliment(byte val){
		return val<0?val+256:(int)val; 
	}

}
