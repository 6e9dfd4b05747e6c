/*
 * Stand-in for the host platform's ISVService: the current ISV is the system property "isv.id".
 */
package kd.bos.isv;

public class ISVService {

    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("isv.id"));
    }
}
