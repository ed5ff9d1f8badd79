package dalvik.system;

/**
 * Stand-in for the marker class the original build shipped in a separate dex; it has no members.
 */
public class Zygote {
}
