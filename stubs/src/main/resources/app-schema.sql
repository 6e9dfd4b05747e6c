-- The apps that the AppMetadataCache stand-in reads.
CREATE TABLE T_APP_INFO (FID VARCHAR(36) PRIMARY KEY, FNUMBER VARCHAR(100));
