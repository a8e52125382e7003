-- Catalogue data of the REST server stand-in: what the downloaded jalvanor.db holds on top of
-- src/main/sql/database.sql (schema and languages). Content for English (language 4) and Italian
-- (language 1); the pictures (stock scenes, product tins) are the placeholder files in img/, read
-- with sqlite3's readfile() from this folder.

-- Colour grids: 1 interior (4 x 6), 2 exterior (3 x 5); 11 and 12 are their Italian copies.
INSERT INTO colorgrid (id, name, flag_exterior, flag_interior, flag_acqua, flag_solvente, flag_decorativo,
  rows, cols, row_span, col_span, row_height, col_width, cell_border_width, flag_zoomable, flag_image_inside, fklanguage, flag_stato) VALUES
  (1, 'Interior colours', 0, 1, 1, 0, 0, 4, 6, 4, 4, 72, 72, 1, 1, 0, 4, 1),
  (2, 'Exterior colours', 1, 0, 0, 1, 0, 3, 5, 4, 4, 80, 80, 1, 0, 0, 4, 1),
  (11, 'Colori per interni', 0, 1, 1, 0, 0, 4, 6, 4, 4, 72, 72, 1, 1, 0, 1, 1),
  (12, 'Colori per esterni', 1, 0, 0, 1, 0, 3, 5, 4, 4, 80, 80, 1, 0, 0, 1, 1);

-- A wider gap after row 2 and column 3 of the interior grid.
INSERT INTO colorgrid_span (fkcolorgrid, row_or_col, row_or_col_index, row_or_col_span) VALUES
  (1, 'r', 2, 16), (1, 'c', 3, 16), (11, 'r', 2, 16), (11, 'c', 3, 16);

-- Grid colours (each grid's colours are a card of their own: 1 and 2), one gap cell (rgb -1) in
-- grid 2, and the colours of the decorative cards 100 (stucco) and 101 (metallic), which belong to no grid.
INSERT INTO color (id, code, name, lab_l, lab_a, lab_b, lch_l, lch_c, lch_h, rgb_r, rgb_g, rgb_b, row_index, col_index, fkgrid, colorcard) VALUES
  (1, 'I101', 'Rose Mist', 90.74, 8.55, 0.91, 90.74, 8.59, 6.06, 246, 223, 227, 0, 0, 1, 1),
  (2, 'I102', 'Apricot Mist', 93.60, 1.71, 7.13, 93.60, 7.33, 76.52, 246, 235, 223, 0, 1, 1, 1),
  (3, 'I103', 'Lemon Mist', 95.84, -2.86, 10.35, 95.84, 10.74, 105.45, 246, 244, 223, 0, 2, 1, 1),
  (4, 'I104', 'Sage Mist', 94.98, -10.34, 8.93, 94.98, 13.66, 139.16, 227, 246, 223, 0, 3, 1, 1),
  (5, 'I105', 'Sky Mist', 92.72, -2.39, -6.32, 92.72, 6.76, 249.24, 223, 236, 246, 0, 4, 1, 1),
  (6, 'I106', 'Lilac Mist', 90.44, 8.54, -9.59, 90.44, 12.84, 311.70, 236, 223, 246, 0, 5, 1, 1),
  (7, 'I201', 'Rose Light', 81.74, 17.12, 2.57, 81.74, 17.32, 8.55, 237, 192, 199, 1, 0, 1, 1),
  (8, 'I202', 'Apricot Light', 86.95, 4.51, 13.76, 86.95, 14.48, 71.86, 237, 214, 192, 1, 1, 1, 1),
  (9, 'I203', 'Lemon Light', 91.72, -5.23, 20.45, 91.72, 21.11, 104.34, 237, 233, 192, 1, 2, 1, 1),
  (10, 'I204', 'Sage Light', 90.10, -20.56, 17.78, 90.10, 27.19, 139.14, 199, 237, 192, 1, 3, 1, 1),
  (11, 'I205', 'Sky Light', 85.74, -4.67, -12.20, 85.74, 13.06, 249.05, 192, 218, 237, 1, 4, 1, 1),
  (12, 'I206', 'Lilac Light', 81.14, 17.37, -18.91, 81.14, 25.68, 312.57, 218, 192, 237, 1, 5, 1, 1),
  (13, 'I301', 'Rose Soft', 70.28, 28.98, 4.94, 70.28, 29.40, 9.67, 225, 152, 164, 2, 0, 1, 1),
  (14, 'I302', 'Apricot Soft', 78.85, 7.61, 23.51, 78.85, 24.71, 72.08, 225, 189, 152, 2, 1, 1, 1),
  (15, 'I303', 'Lemon Soft', 86.47, -7.95, 33.75, 86.47, 34.67, 103.25, 225, 219, 152, 2, 2, 1, 1),
  (16, 'I304', 'Sage Soft', 83.97, -33.01, 29.68, 83.97, 44.39, 138.04, 164, 225, 152, 2, 3, 1, 1),
  (17, 'I305', 'Sky Soft', 76.76, -7.13, -19.53, 76.76, 20.79, 249.95, 152, 195, 225, 2, 4, 1, 1),
  (18, 'I306', 'Lilac Soft', 69.11, 29.45, -30.96, 69.11, 42.73, 313.57, 195, 152, 225, 2, 5, 1, 1),
  (19, 'I401', 'Rose Deep', 57.45, 43.47, 9.69, 57.45, 44.54, 12.56, 211, 105, 123, 3, 0, 1, 1),
  (20, 'I402', 'Apricot Deep', 68.98, 13.44, 35.24, 68.98, 37.71, 69.13, 211, 158, 105, 3, 1, 1, 1),
  (21, 'I403', 'Lemon Deep', 80.51, -10.28, 49.38, 80.51, 50.44, 101.76, 211, 203, 105, 3, 2, 1, 1),
  (22, 'I404', 'Sage Deep', 77.17, -46.63, 44.05, 77.17, 64.14, 136.63, 123, 211, 105, 3, 3, 1, 1),
  (23, 'I405', 'Sky Deep', 66.02, -7.86, -28.53, 66.02, 29.59, 254.60, 105, 167, 211, 3, 4, 1, 1),
  (24, 'I406', 'Lilac Deep', 55.09, 44.07, -45.26, 55.09, 63.17, 314.24, 167, 105, 211, 3, 5, 1, 1),
  (101, 'E101', 'Terracotta Pale', 80.63, 10.22, 10.52, 80.63, 14.67, 45.81, 227, 193, 181, 0, 0, 2, 2),
  (102, 'E102', 'Ochre Pale', 85.59, 1.08, 18.60, 85.59, 18.63, 86.66, 230, 212, 179, 0, 1, 2, 2),
  (103, 'E103', 'Olive Pale', 86.17, -7.55, 13.96, 86.17, 15.87, 118.40, 212, 219, 189, 0, 2, 2, 2),
  (104, 'E104', 'Slate Pale', 81.66, -1.19, -4.92, 81.66, 5.06, 256.46, 196, 204, 212, 0, 3, 2, 2),
  (105, 'E105', 'Stone Pale', 82.62, 0.50, 4.08, 82.62, 4.11, 83.08, 210, 205, 198, 0, 4, 2, 2),
  (106, 'E201', 'Terracotta Mid', 65.89, 20.13, 19.63, 65.89, 28.12, 44.28, 206, 146, 126, 1, 0, 2, 2),
  (107, 'E202', 'Ochre Mid', 74.91, 2.29, 34.39, 74.91, 34.47, 86.19, 210, 181, 121, 1, 1, 2, 2),
  (108, 'E203', 'Olive Mid', 75.82, -13.95, 25.65, 75.82, 29.20, 118.54, 179, 193, 139, 1, 2, 2, 2),
  (109, 'E204', 'Slate Mid', 67.43, -2.18, -8.37, 67.43, 8.65, 255.43, 152, 166, 179, 1, 3, 2, 2),
  (110, 'E205', 'Stone Mid', 69.19, 0.59, 7.73, 69.19, 7.76, 85.61, 176, 168, 155, 1, 4, 2, 2),
  (111, 'E301', 'Terracotta Dark', 49.42, 30.66, 30.63, 49.42, 43.34, 44.97, 177, 95, 67, 2, 0, 2, 2),
  (112, 'E302', 'Ochre Dark', 61.80, 6.70, 48.22, 61.80, 48.68, 82.09, 184, 143, 61, 2, 1, 2, 2),
  (113, 'E303', 'Olive Dark', 62.62, -18.25, 35.84, 62.62, 40.22, 116.98, 141, 159, 86, 2, 2, 2, 2),
  (114, 'E304', 'Slate Dark', 50.43, -2.04, -12.49, 50.43, 12.66, 260.73, 104, 122, 141, 2, 3, 2, 2),
  (115, 'E-GAP', '-', 0, 0, 0, 0, 0, 0, -1, -1, -1, 2, 4, 2, 2),
  (201, 'ST01', 'Stucco Ivory', 90.77, -0.30, 9.74, 90.77, 9.74, 91.74, 236, 228, 210, 0, 0, NULL, 100),
  (202, 'ST02', 'Stucco Sand', 79.79, 0.75, 20.39, 79.79, 20.41, 87.90, 214, 196, 160, 0, 1, NULL, 100),
  (203, 'ST03', 'Stucco Clay', 59.74, 19.63, 25.55, 59.74, 32.22, 52.47, 190, 130, 100, 0, 2, NULL, 100),
  (204, 'ST04', 'Stucco Ash', 69.48, -0.93, 2.56, 69.48, 2.73, 109.88, 170, 170, 165, 0, 3, NULL, 100),
  (205, 'ST05', 'Stucco Moss', 60.35, -10.73, 19.95, 60.35, 22.65, 118.28, 140, 150, 110, 0, 4, NULL, 100),
  (206, 'ST06', 'Stucco Night', 29.61, 1.36, -13.18, 29.61, 13.25, 275.91, 60, 70, 90, 0, 5, NULL, 100),
  (301, 'MT01', 'Metal Silver', 77.81, 0.75, -2.02, 77.81, 2.15, 290.40, 192, 192, 196, 0, 0, NULL, 101),
  (302, 'MT02', 'Metal Gold', 72.85, 1.38, 62.91, 72.85, 62.93, 88.74, 212, 175, 55, 0, 1, NULL, 101),
  (303, 'MT03', 'Metal Copper', 54.75, 21.66, 45.40, 54.75, 50.30, 64.50, 184, 115, 51, 0, 2, NULL, 101),
  (304, 'MT04', 'Metal Bronze', 45.66, 11.40, 28.87, 45.66, 31.03, 68.46, 140, 100, 60, 0, 3, NULL, 101);

-- The Italian grids' colours: the same colours under ids + 1000.
INSERT INTO color (id, code, name, lab_l, lab_a, lab_b, lch_l, lch_c, lch_h, rgb_r, rgb_g, rgb_b, row_index, col_index, fkgrid, colorcard)
  SELECT id + 1000, code, name, lab_l, lab_a, lab_b, lch_l, lch_c, lch_h, rgb_r, rgb_g, rgb_b, row_index, col_index, fkgrid + 10, colorcard
  FROM color WHERE fkgrid IN (1, 2);

INSERT INTO category (id, name, rec_order, visible, fklanguage) VALUES
  (1, 'Decorative finishes', 1, 1, 4), (1, 'Finiture decorative', 1, 1, 1),
  (2, 'Wall paints', 2, 1, 4), (2, 'Pitture murali', 2, 1, 1),
  (3, 'Metallic finishes', 3, 1, 4), (3, 'Finiture metalliche', 3, 1, 1);

-- Paint products 1-3 (category 2) and decorative products 4 and 5 (categories 1 and 3, with their cards).
INSERT INTO product (id, fkcolcard, category_name, name, code, descr, long_descr, flag_exterior, flag_interior,
  flag_acqua, flag_solvente, flag_decorativo, resa, resa_unit, avg_price, doc_tec, url_web, listing_order, fklanguage, visible, fkcategory) VALUES
  (1, NULL, 'Wall paints', 'Interior Matt', 'P-IM', 'Washable matt paint', 'A water-based matt paint for interior walls and ceilings.', 0, 1, 1, 0, 0, 10, 'lt', 7.5, 'https://www.example.com/docs/interior-matt.pdf', 'https://www.example.com/interior-matt', 1, 4, 1, 2),
  (2, NULL, 'Wall paints', 'Exterior Quartz', 'P-EQ', 'Quartz paint for facades', 'A solvent-based quartz paint for exterior walls.', 1, 0, 0, 1, 0, 8, 'lt', 11.0, 'https://www.example.com/docs/exterior-quartz.pdf', NULL, 2, 4, 1, 2),
  (3, NULL, 'Wall paints', 'Enamel Plus', 'P-EN', 'Enamel for wood and metal', 'An enamel for inside and outside.', 1, 1, 0, 1, 0, 12, 'kg', 14.0, NULL, NULL, 3, 4, 1, 2),
  (4, 100, 'Decorative finishes', 'Venetian Stucco', 'D-ST', 'Polished lime stucco', 'A lime stucco with a polished marble look.', 0, 1, 1, 0, 1, 1.5, 'kg', 24.0, NULL, NULL, 4, 4, 1, 1),
  (5, 101, 'Metallic finishes', 'Metallic Effect', 'D-MT', 'Metallic finish', 'A water-based finish with metallic pigments.', 0, 1, 1, 0, 1, 6, 'lt', 29.0, NULL, NULL, 5, 4, 1, 3),
  (1, NULL, 'Pitture murali', 'Idropittura Opaca', 'P-IM', 'Pittura lavabile opaca', 'Pittura all''acqua per pareti e soffitti interni.', 0, 1, 1, 0, 0, 10, 'lt', 7.5, 'https://www.example.com/docs/interior-matt.pdf', 'https://www.example.com/interior-matt', 1, 1, 1, 2),
  (2, NULL, 'Pitture murali', 'Quarzo Esterni', 'P-EQ', 'Pittura al quarzo per facciate', 'Pittura al solvente per muri esterni.', 1, 0, 0, 1, 0, 8, 'lt', 11.0, 'https://www.example.com/docs/exterior-quartz.pdf', NULL, 2, 1, 1, 2),
  (3, NULL, 'Pitture murali', 'Smalto Plus', 'P-EN', 'Smalto per legno e metallo', 'Smalto per interni ed esterni.', 1, 1, 0, 1, 0, 12, 'kg', 14.0, NULL, NULL, 3, 1, 1, 2),
  (4, 100, 'Finiture decorative', 'Stucco Veneziano', 'D-ST', 'Stucco di calce lucido', 'Stucco di calce effetto marmo.', 0, 1, 1, 0, 1, 1.5, 'kg', 24.0, NULL, NULL, 4, 1, 1, 1),
  (5, 101, 'Finiture metalliche', 'Effetto Metallo', 'D-MT', 'Finitura metallica', 'Finitura all''acqua con pigmenti metallici.', 0, 1, 1, 0, 1, 6, 'lt', 29.0, NULL, NULL, 5, 1, 1, 3);

-- Which paints come in which grid colour: interior colours in 1 and 3, exterior ones in 2 and 3.
INSERT INTO product_color (fkproduct, fkcolor, fklanguage)
  SELECT p, c.id, g.fklanguage FROM color c JOIN colorgrid g ON g.id = c.fkgrid
  JOIN (SELECT 1 AS p, 1 AS interior UNION ALL SELECT 3, 1 UNION ALL SELECT 2, 0 UNION ALL SELECT 3, 0) x
    ON x.interior = g.flag_interior
  WHERE c.rgb_r <> -1;

INSERT INTO mood (id, name, fklanguage, visible, rec_order) VALUES
  (1, 'Warm', 4, 1, 1), (2, 'Cool', 4, 1, 2), (3, 'Evening', 4, 1, 3), (4, 'Daylight', 4, 1, 4),
  (1, 'Caldo', 1, 1, 1), (2, 'Freddo', 1, 1, 2), (3, 'Sera', 1, 1, 3), (4, 'Luce diurna', 1, 1, 4);

INSERT INTO order_state (value, name, color, fklanguage) VALUES
  (1, 'Received', '1E88E5', 4), (2, 'In progress', 'FB8C00', 4), (3, 'Ready', '43A047', 4), (4, 'Cancelled', 'E53935', 4),
  (1, 'Ricevuto', '1E88E5', 1), (2, 'In lavorazione', 'FB8C00', 1), (3, 'Pronto', '43A047', 1), (4, 'Annullato', 'E53935', 1);

-- Shops: the locator lists company NOV with classificazione RIV, RIVE or FERRAMENTA; book '1'
-- is the shop offered first. The last row is another company's and is never listed.
INSERT INTO customers (id, cliente, ragsoc, indirizzo, "località", cap, provincia, nazione, tel, email, latitude, longitude, book, company, classificazione) VALUES
  ('267', 'C267', 'Colori Milano Centro', 'Via Torino 12', 'Milano', '20123', 'MI', 'IT', '+39 02 1234567', 'milano@shops.example', 45.4610, 9.1840, '1', 'NOV', 'RIV'),
  ('268', 'C268', 'Ferramenta Navigli', 'Ripa di Porta Ticinese 40', 'Milano', '20143', 'MI', 'IT', '+39 02 7654321', 'navigli@shops.example', 45.4520, 9.1760, '0', 'NOV', 'FERRAMENTA'),
  ('269', 'C269', 'Vernici Torino', 'Via Po 8', 'Torino', '10123', 'TO', 'IT', '+39 011 555111', 'torino@shops.example', 45.0690, 7.6930, '0', 'nov', 'RIVE'),
  ('270', 'C270', 'Deposito Bergamo', 'Via XX Settembre 3', 'Bergamo', '24122', 'BG', 'IT', '+39 035 222333', 'bergamo@shops.example', 45.6950, 9.6700, '0', 'OTH', 'RIV');

-- Stock scenes (the app lists visible = 0 and mood 4) and the Italian products' pictures.
INSERT INTO stockimage (id, visible, flag_exterior, flag_interior, fkmood, rec_order) VALUES
  (1, 0, 0, 1, 4, 1), (2, 0, 0, 1, 4, 2), (3, 0, 1, 0, 4, 3);
UPDATE stockimage SET img_bytes = readfile('img/scene' || id || '.png');
UPDATE product SET img_bytes = readfile('img/product' || id || '.png') WHERE fklanguage = 1;
