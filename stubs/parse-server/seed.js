// Loads the demo data of the local Parse backend with the master key, once: the config, the packs
// the store lists and leaves out, their downloads and the free images.
const fs = require('fs');
const path = require('path');

const base = 'http://127.0.0.1:1337/parse';
const headers = {
  'X-Parse-Application-Id': process.env.APP_ID,
  'X-Parse-Master-Key': process.env.MASTER_KEY,
};

async function call(method, url, body, type) {
  const response = await fetch(base + url, {
    method,
    headers: { ...headers, 'Content-Type': type || 'application/json' },
    body: type ? body : JSON.stringify(body),
  });
  if (!response.ok) throw new Error(`${method} ${url}: ${response.status} ${await response.text()}`);
  return response.json();
}

async function file(name) {
  const type = name.endsWith('.zip') ? 'application/zip' : 'image/png';
  const saved = await call('POST', '/files/' + name, fs.readFileSync(path.join(__dirname, 'data', name)), type);
  return { __type: 'File', name: saved.name, url: saved.url };
}

const date = (iso) => ({ __type: 'Date', iso });

async function pack(fields, files) {
  if (files) {
    fields.thumbnail = await file(files + '_thumb.png');
    fields.previewPortrait = await file(files + '_portrait.png');
    fields.previewLandscape = await file(files + '_landscape.png');
  }
  const defaults = { featured: false, new: false, limitedTime: false, inProduction: true, enabledForSale: true };
  await call('POST', '/classes/Pack', { ...defaults, copyright: '© Demo data', ...fields });
  if (files) {
    await call('POST', '/classes/DownloadPackAndroid', {
      productIDGoogle: fields.productIDGoogle,
      lastUpdateDate: date('2026-06-01T00:00:00.000Z'),
      downloadPack: await file(files + '.zip'),
    });
  }
}

async function main() {
  // The files live beside this script: data seeded from another checkout is loaded again.
  const where = encodeURIComponent(JSON.stringify({ thumbnail: { $exists: true } }));
  const existing = (await call('GET', '/classes/Pack?limit=1&where=' + where)).results;
  if (existing.length > 0 && (await fetch(existing[0].thumbnail.url)).ok) return;
  for (const name of ['Pack', 'DownloadPackAndroid', 'FreeImage']) {
    for (const object of (await call('GET', `/classes/${name}?limit=1000`)).results) {
      await call('DELETE', `/classes/${name}/${object.objectId}`);
    }
  }

  await call('PUT', '/config', {
    params: {
      packsOrder: ['limitedtime', 'featured', 'new', 'other'],
      androidMinVersion: '1',
      keyboardText: 'New sticker packs every week!',
      androidUpdateMessage: 'A new version of the app is out. Please update.',
    },
  });

  await pack({ productIDGoogle: 'com.zenretia.carebears.free.hearts', packName: 'Happy Hearts', packDesc: 'Hearts for every chat.', groupingID: 'hearts', featured: true }, 'hearts');
  await pack({ productIDGoogle: 'com.zenretia.carebears.free.sunny', packName: 'Sunny Days', packDesc: 'Bright stickers for sunny days.', groupingID: 'sunny', limitedTime: true }, 'sunny');
  await pack({ productIDGoogle: 'com.zenretia.carebears.rainbow', packName: 'Rainbow Friends', packDesc: 'A paid pack of rainbow friends.', groupingID: 'rainbow', new: true }, 'rainbow');
  await pack({ productIDGoogle: 'com.zenretia.carebears.free.draft', packName: 'Draft Pack', groupingID: 'draft', inProduction: false });
  await pack({ productIDGoogle: 'com.zenretia.carebears.retired', packName: 'Retired Pack', groupingID: 'retired', enabledForSale: false });
  await pack({ productIDGoogle: 'com.zenretia.carebears.free.regional', packName: 'Regional Pack', groupingID: 'regional', restrictions: ['US'] });
  await pack({ packName: 'Unlisted Pack', groupingID: 'unlisted' });

  for (const [name, remove] of [['free_cloud.png', false], ['free_moon.png', false], ['free_old.png', true]]) {
    await call('POST', '/classes/FreeImage', {
      fileName: name,
      packName: 'Free stickers',
      lastUpdateDate: date('2026-06-01T00:00:00.000Z'),
      image: await file(name),
      remove,
    });
  }
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
