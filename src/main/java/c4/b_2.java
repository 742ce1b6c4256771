/*
 * Abstract q1_2 subclass whose public constructor ignores its e_2 argument and calls the private
 * no-argument one.
 */
package c4;

import b4.j0_2;
import b4.q1_2;

import u3.e_2;

public abstract class b_2  extends q1_2 implements j0_2 {
	 
	private b_2() {
	     super(); 
	}  
  
	public b_2(     e_2 context) {
	     this();
	}  
}
