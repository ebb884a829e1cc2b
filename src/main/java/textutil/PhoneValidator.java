package textutil;

/** A mainland mobile number: 11 digits starting with 1. */
public class PhoneValidator {

    public static boolean isValid(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
