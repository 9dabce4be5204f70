-- Reference data of the DMS stand-in. The glossary itself starts empty.
INSERT INTO accounts VALUES
    (1, 'Ann Admin', 'USER', 'LOCAL', 'ann@example.com', '555-0101', '1 Main St', 1, 'Y', TIMESTAMP '2020-01-06 09:00:00', 'Y'),
    (2, 'Bob Steward', 'USER', 'LOCAL', 'bob@example.com', '555-0102', '2 Main St', 2, 'N', TIMESTAMP '2020-02-03 09:00:00', 'Y'),
    (3, 'Cara Analyst', 'USER', 'LDAP', 'cara@example.com', '555-0103', '3 Main St', 3, 'Y', TIMESTAMP '2021-03-01 09:00:00', 'Y'),
    (4, 'Dan Owner', 'USER', 'LDAP', 'dan@example.com', '555-0104', '4 Main St', 1, 'N', TIMESTAMP '2022-04-04 09:00:00', 'Y');

INSERT INTO roles VALUES
    (1, 'Owner', 'Answers for the meaning of the term'),
    (2, 'Steward', 'Keeps the term and its data in good order'),
    (3, 'Expert', 'Knows the term in depth');

INSERT INTO languages VALUES (1, 'English', 'en'), (2, 'German', 'de'), (3, 'French', 'fr');

INSERT INTO catalog_items VALUES
    (1, 0, 'IMPORTANCE'), (11, 1, 'HIGH'), (12, 1, 'MEDIUM'), (13, 1, 'LOW'),
    (2, 0, 'STATUS'), (21, 2, 'DRAFT'), (22, 2, 'APPROVED'), (23, 2, 'RETIRED');
INSERT INTO catalog_attributes VALUES
    (101, 1, 1, 'Label', 'Importance'), (111, 11, 1, 'Label', 'High'), (112, 12, 1, 'Label', 'Medium'),
    (113, 13, 1, 'Label', 'Low'), (114, 11, 2, 'Rank', '1'), (115, 12, 2, 'Rank', '2'), (116, 13, 2, 'Rank', '3'),
    (102, 2, 1, 'Label', 'Status'), (121, 21, 1, 'Label', 'Draft'), (122, 22, 1, 'Label', 'Approved'),
    (123, 23, 1, 'Label', 'Retired');

INSERT INTO lineage_edges VALUES
    ('job-load-customers', 'DF_JOBS', 'tbl-src-customers', 'SRC_CUSTOMERS', 'TABLE', 'crm', 'Source table of the load', 'READS'),
    ('job-load-customers', 'DF_JOBS', 'tbl-dw-customers', 'DW_CUSTOMERS', 'TABLE', 'warehouse', 'Target table of the load', 'WRITES'),
    ('job-nightly', 'DF_JOBS', 'job-load-customers', 'Load customers', 'DataJob', 'batch', 'Run each night', 'RUNS'),
    ('tbl-dw-customers', 'TABLE', 'job-customer-report', 'Customer report', 'DataJob', 'reporting', 'Reads the table', 'READ_BY'),
    ('ref-countries', 'DF_REFDATA', 'tbl-dw-customers', 'DW_CUSTOMERS', 'TABLE', 'warehouse', 'Country codes', 'ENRICHES'),
    ('ref-countries', 'DF_REFDATA', 'tbl-country-codes', 'COUNTRY_CODES', 'TABLE', 'mdm', 'Source list', 'READS');
