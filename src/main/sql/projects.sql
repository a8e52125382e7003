-- User database (asset projects.db): projects, the account and its purchases, the favourite
-- shop. Shipped empty but for the single favourite_shop row the app only ever updates.
PRAGMA user_version = 1;

-- date and sentDate in epoch milliseconds (sentDate 0: never sent); shop_id a customers id,
-- NULL, '' or '0' for none
CREATE TABLE projects (
  id INTEGER PRIMARY KEY,
  name TEXT,
  date INTEGER,
  sentDate INTEGER DEFAULT 0,
  shop_id TEXT,
  fkmood INTEGER,
  user_email TEXT
);

CREATE TABLE projects_rows (
  projects_id INTEGER NOT NULL,
  color_id INTEGER,
  description TEXT,
  sup_qta REAL,
  colorgrid_id INTEGER,
  product_id INTEGER
);

-- The photos as PNG
CREATE TABLE projects_userpreviewphotos (
  projects_id INTEGER NOT NULL,
  user_preview_photo BLOB,
  uuid TEXT,
  original_bitmap BLOB,
  overlay_alpha INTEGER
);

-- One row, id '1'. Read with select * by position: keep this column order.
CREATE TABLE user_informations (
  id TEXT PRIMARY KEY,
  first_name TEXT,
  last_name TEXT,
  street_address TEXT,
  city TEXT,
  zipcode TEXT,
  state TEXT,
  phone TEXT,
  email TEXT,
  fidelity_card TEXT,
  points_balance INTEGER DEFAULT 0,
  is_consumer_user INTEGER DEFAULT 0,
  corporate_name TEXT,
  vat TEXT,
  login_type INTEGER DEFAULT 0,
  token TEXT,
  db_name TEXT,
  marketing_accept INTEGER DEFAULT 0,
  profiling_accept INTEGER DEFAULT 0,
  picture BLOB,
  social_token TEXT
);

-- In-app purchases, each field encrypted with a key derived from the user's e-mail
CREATE TABLE purchases (
  product BLOB,
  receipt BLOB,
  is_verified BLOB
);

CREATE TABLE favourite_shop (
  favourite_shop_id TEXT
);

INSERT INTO favourite_shop (favourite_shop_id) VALUES ('0');
