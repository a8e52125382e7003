-- Catalogue database (asset database.db): the schema the DataSources in db/ read, and the
-- languages the app starts with. The catalogue itself (grids, colours, products, shops...) comes
-- with the downloaded database; this file holds nothing else.
-- Columns are listed in the order the code selects them; iso codes are uppercase (the device
-- locale lookup compares them as written, the other lookups ignore case).
PRAGMA user_version = 2;

CREATE TABLE language (
  id INTEGER PRIMARY KEY,
  iso TEXT NOT NULL,
  long_name TEXT,
  flag_app INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE colorgrid (
  id INTEGER PRIMARY KEY,
  name TEXT,
  flag_exterior INTEGER DEFAULT 0,
  flag_interior INTEGER DEFAULT 0,
  flag_acqua INTEGER DEFAULT 0,
  flag_solvente INTEGER DEFAULT 0,
  flag_decorativo INTEGER DEFAULT 0,
  rows INTEGER,
  cols INTEGER,
  row_span INTEGER DEFAULT 0,
  col_span INTEGER DEFAULT 0,
  row_height INTEGER,
  col_width INTEGER,
  cell_border_width INTEGER DEFAULT 0,
  flag_zoomable INTEGER DEFAULT 0,
  flag_image_inside INTEGER DEFAULT 0,
  fklanguage INTEGER,
  flag_stato INTEGER DEFAULT 1
);

-- row_or_col: 'r' for a row span, 'c' for a column span
CREATE TABLE colorgrid_span (
  fkcolorgrid INTEGER NOT NULL,
  row_or_col TEXT NOT NULL,
  row_or_col_index INTEGER,
  row_or_col_span INTEGER
);

-- rgb_r = -1 marks a cell left out of matching; fkgrid NULL or 0 a card (decorative) colour;
-- colorcard = -1 a colour of no card
CREATE TABLE color (
  id INTEGER PRIMARY KEY,
  code TEXT,
  name TEXT,
  lab_l REAL,
  lab_a REAL,
  lab_b REAL,
  lch_l REAL,
  lch_c REAL,
  lch_h REAL,
  rgb_r INTEGER,
  rgb_g INTEGER,
  rgb_b INTEGER,
  row_index INTEGER,
  col_index INTEGER,
  fkgrid INTEGER,
  colorcard INTEGER,
  img_bytes BLOB
);

CREATE TABLE category (
  id INTEGER NOT NULL,
  name TEXT,
  rec_order INTEGER,
  visible INTEGER DEFAULT 1,
  fklanguage INTEGER NOT NULL,
  PRIMARY KEY (id, fklanguage)
);

CREATE TABLE product (
  id INTEGER NOT NULL,
  fkcolcard INTEGER,
  category_name TEXT,
  name TEXT,
  code TEXT,
  descr TEXT,
  long_descr TEXT,
  flag_exterior INTEGER DEFAULT 0,
  flag_interior INTEGER DEFAULT 0,
  flag_acqua INTEGER DEFAULT 0,
  flag_solvente INTEGER DEFAULT 0,
  flag_decorativo INTEGER DEFAULT 0,
  resa REAL,
  resa_unit TEXT,
  avg_price REAL,
  doc_ TEXT,
  doc_amb TEXT,
  doc_sic TEXT,
  doc_bro TEXT,
  doc_tec TEXT,
  doc_tex TEXT,
  url_web TEXT,
  url_video TEXT,
  url_img TEXT,
  img_ext TEXT,
  img_bytes BLOB,
  card_bytes BLOB,
  tex_bytes BLOB,
  listing_order INTEGER,
  fklanguage INTEGER NOT NULL,
  visible INTEGER DEFAULT 1,
  fkcategory INTEGER,
  PRIMARY KEY (id, fklanguage)
);

-- Only these three columns: the products-of-a-colour query names product's columns unqualified.
CREATE TABLE product_color (
  fkproduct INTEGER NOT NULL,
  fkcolor INTEGER NOT NULL,
  fklanguage INTEGER NOT NULL
);

CREATE TABLE mood (
  id INTEGER NOT NULL,
  name TEXT,
  fklanguage INTEGER NOT NULL,
  visible INTEGER DEFAULT 1,
  rec_order INTEGER,
  PRIMARY KEY (id, fklanguage)
);

-- color: hex RRGGBB without '#'
CREATE TABLE order_state (
  value INTEGER NOT NULL,
  name TEXT,
  color TEXT,
  fklanguage INTEGER NOT NULL,
  PRIMARY KEY (value, fklanguage)
);

-- The shops. id is text; book = '1' marks a shop shown first.
CREATE TABLE customers (
  id TEXT PRIMARY KEY,
  cliente TEXT,
  ragsoc TEXT,
  indirizzo TEXT,
  "località" TEXT,
  cap TEXT,
  provincia TEXT,
  nazione TEXT,
  tel TEXT,
  email TEXT,
  latitude REAL,
  longitude REAL,
  book TEXT DEFAULT '0',
  company TEXT,
  classificazione TEXT
);

CREATE TABLE stockimage (
  id INTEGER PRIMARY KEY,
  img_bytes BLOB,
  visible INTEGER,
  flag_exterior INTEGER DEFAULT 0,
  flag_interior INTEGER DEFAULT 0,
  fkmood INTEGER,
  rec_order INTEGER
);

-- The app's languages; id 4 (English) is the fallback. Ids are those the code accepts.
INSERT INTO language (id, iso, long_name, flag_app) VALUES (1, 'IT', 'Italiano', 1);
INSERT INTO language (id, iso, long_name, flag_app) VALUES (2, 'FR', 'Français', 1);
INSERT INTO language (id, iso, long_name, flag_app) VALUES (4, 'EN', 'English', 1);
INSERT INTO language (id, iso, long_name, flag_app) VALUES (5, 'DE', 'Deutsch', 1);
INSERT INTO language (id, iso, long_name, flag_app) VALUES (6, 'ES', 'Español', 1);
INSERT INTO language (id, iso, long_name, flag_app) VALUES (8, 'PT', 'Português', 1);
INSERT INTO language (id, iso, long_name, flag_app) VALUES (10, 'RU', 'Русский', 1);
INSERT INTO language (id, iso, long_name, flag_app) VALUES (20, 'ZH', '中文', 1);
