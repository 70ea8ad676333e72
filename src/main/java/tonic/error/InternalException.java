package tonic.error;

public class InternalException extends Exception
{
    public InternalException(String message)
    {
        super("Internal error: "+message);
    }
}
