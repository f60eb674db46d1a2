package vellavio.ru.relaxfm.model.programms;

/**
 * Answer of getListProgramms: {status, errorCode, result: {list: [Programm]}}. ProgramsFragment
 * parses it from the raw body and from its cached copy.
 */
public class ProgrammsManager {
    private String status;
    private String errorCode;
    private ProgrammsResult result;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ProgrammsResult getResult() {
        return result;
    }
}
