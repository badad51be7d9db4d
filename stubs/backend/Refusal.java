// Part of the backend replacement (see Backend): an error answer, sent as {"code": code, "content": message}.
package backend;

public class Refusal extends Exception {
    public final String code;

    public Refusal(String code, String message) {
        super(message);
        this.code = code;
    }
}
