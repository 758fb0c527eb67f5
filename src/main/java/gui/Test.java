/*
 * Prints three prompts, then echoes the environment, activity and customer ID taken from the first
 * three command-line arguments; fewer arguments throw ArrayIndexOutOfBoundsException.
 */
package gui;

public class Test {

	public static void main(String[] args){
		String envName;
		String activityName;
		String custId=null;
		System.out.print("Enter your Env Name: "+"\n");
		envName=args[0];
		System.out.print("Enter your Activity Name: "+"\n");
		activityName=args[1];
		System.out.print("Enter your Customer/BAN ID: "+"\n");
		custId=args[2];
		System.out.println("You have Entered"+"\n"+"ENV: "+envName+", Activity: "+activityName+", custID: "+custId);
	}
}
