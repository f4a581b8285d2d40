/*
 * Generates codes made of the current time in milliseconds followed by a random number, and
 * four-digit numeric passwords, with both methods holding one class-level lock.
 */
package it.ralteren.teleporter;

import java.security.SecureRandom;

import org.springframework.stereotype.Service;

@Service
public class CodeFactoryImpl implements CodeFactory {
	
	private static final SecureRandom RANDOM = new SecureRandom();
	
	public String newCode() {
		String vRet = "";
		synchronized(CodeFactoryImpl.class) {
			// Masking with Long.MAX_VALUE clears the sign bit, so no minus sign ends up inside the
			// code.
			long rnd = RANDOM.nextLong() & Long.MAX_VALUE;
			vRet = String.format("%d%d",
								System.currentTimeMillis(), 
								rnd);
			try {
				// Sleeping while still holding the lock means the next caller reads a later
				// millisecond.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return vRet;
	}
	
	
	public String newPassword() {
		String vRet = "";
		synchronized(CodeFactoryImpl.class) {
			int rnd = RANDOM.nextInt(10000);
			// Zero padding keeps the result at four digits in the range 0000 to 9999, e.g. 42
			// becomes 0042.
			vRet = String.format("%04d", rnd);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return vRet;
	}
}
