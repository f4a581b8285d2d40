/*
 * Creates temporary files, deletes and recreates them, and serialises an empty Hashtable into them
 * with ObjectOutputStream; one method does this once and leaves the file behind, the other does it
 * a thousand times and removes each file. A file that is missing or cannot be deleted and
 * recreated fails through JUnit's Assert.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import org.junit.Assert;

public class Delme {
	
	public void test1() throws Exception {
		Hashtable<String, String> t = new Hashtable<>();
		 
		File vFile = File.createTempFile("cio", "ia");
		
		// createTempFile has already created the file, so this call returns false and has no
		// effect.
		vFile.createNewFile();
		
		if (vFile.exists()) {
			System.out.println("exist");
			if (vFile.delete() && vFile.createNewFile()) {
				ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(vFile));
				oos.writeObject(t);
				oos.close();
			} else {
				Assert.fail("non l'ha cancellato o creato");
			}
		} else {
			Assert.fail("non esisteva");
		}
	}
	
	public void milleVolte() throws Exception {
		for (int i=0; i<1000; i++) {
			Hashtable<String, String> t = new Hashtable<>();
			File vFile = File.createTempFile("cio", "ia");
			vFile.createNewFile();
			
			if (vFile.exists()) {
				if (vFile.delete() && vFile.createNewFile()) {
					ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(vFile));
					oos.writeObject(t);
					oos.close();
					vFile.delete();
				} else {
					Assert.fail("non l'ha cancellato o creato");
				}
			} else {
				Assert.fail("non esisteva");
			}
		}
	}
}
