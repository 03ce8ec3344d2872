package licensing;

/**
 * Stand-in for the licensing service that the game asks at start-up. The real service cannot be had
 * here, so this one always refuses: every check answers NOT_LICENSED. It holds no key and reads no
 * setting; nothing makes it answer otherwise.
 */
public final class LicenseService {

    /** The only answer: the app is not licensed. */
    public static final int NOT_LICENSED = 1;

    public static int check() {
        return NOT_LICENSED;
    }
}
