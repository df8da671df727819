package arc.file.matching;

import java.util.List;

public final class ConsumerService {

    public String name;
    public String path;
    public List additions;


    /**
     * Consumer service constructor
     *
     * @param name      name of consumer service
     * @param path      path to consumer service
     * @param additions list of additions to be made to the metadata
     */
    public ConsumerService(String name, String path, List additions) {
        this.name = name;
        this.path = path;
        this.additions = additions;
    }
}
