package arc.mail;

/**
 * Smaller level means higher priority: HIGH is 1, LOW is 5.
 */
public enum Message$Priority {
        LOW(5), MEDIUM(3), HIGH(1);

        private int level;

        Message$Priority(int level) {
            this.level = level;
        }
    }
