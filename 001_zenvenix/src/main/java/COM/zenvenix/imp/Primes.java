package COM.zenvenix.imp;

/**
 * Prime table sizes for hashed tables.
 */
public final class Primes {

    private Primes() {}

    /**
     * Return the smallest prime that is greater than or equal to n (2 for n below 2).
     */
    public static int nextPrime(int n) {
	if (n <= 2) {
	    return 2;
	}
	if ((n & 1) == 0) {
	    n++;
	}
	for (;; n += 2) {
	    boolean prime = true;
	    for (int d = 3; d <= n / d; d += 2) {
		if (n % d == 0) {
		    prime = false;
		    break;
		}
	    }
	    if (prime) {
		return n;
	    }
	}
    }
}
