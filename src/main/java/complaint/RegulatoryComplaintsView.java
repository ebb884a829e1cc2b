package complaint;

public interface RegulatoryComplaintsView {

    void onSubmitResult(int code);

    void onUploadResult(int code, String url);
}
