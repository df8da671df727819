package arc.rest;

public enum RestClient$OnErrorAction
{
        /**
         * On an error, either return the status or throw an exception.
         */
        STATUS,
        EXCEPTION
}
