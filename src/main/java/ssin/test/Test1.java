/*
 * Extends TxSuper with public, private and static methods that each print their class and method
 * name to standard output.
 */
package ssin.test;

import ssin.hibernate.TxSuper;

public class Test1 extends TxSuper {
	public void a1() {
		System.out.println("Test1.a1");
	}

	public void a4() {
		System.out.println("Test1.a4");
	}

	private void a5() {
		System.out.println("Test1.a5");
	}
	public static void a2(){
		System.out.println("Test1.a2");
	}
	public static void a3(){
		System.out.println("Test1.a3");
	}
	private static void a6(){
		System.out.println("Test1.a6");
	}
}
